// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.transport;

import net.sf.xcf.XcfException;

/**
 * Attachment bytes that cannot be read as the asked type.
 */
public class SerializeException extends XcfException {

	/**
	 * @param message what went wrong
	 */
	public SerializeException(String message) {
		super(message);
	}
}

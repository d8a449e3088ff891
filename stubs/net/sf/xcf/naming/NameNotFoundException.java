// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.naming;

import net.sf.xcf.XcfException;

/**
 * Nobody serves the looked-up name.
 */
public class NameNotFoundException extends XcfException {

	/**
	 * Without a message.
	 */
	public NameNotFoundException() {
		super((String) null);
	}

	/**
	 * @param message what went wrong
	 */
	public NameNotFoundException(String message) {
		super(message);
	}
}

// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.memory;

import net.sf.xcf.XcfException;

/**
 * An active memory operation failed.
 */
public class MemoryException extends XcfException {

	/**
	 * @param message what went wrong
	 */
	public MemoryException(String message) {
		super(message);
	}
}

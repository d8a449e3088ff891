// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf;

/**
 * A name cannot be served or used as the asked kind.
 */
public class InitializeException extends XcfException {

	/**
	 * @param message what went wrong
	 */
	public InitializeException(String message) {
		super(message);
	}
}

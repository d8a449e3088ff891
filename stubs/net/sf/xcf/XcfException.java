// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf;

/**
 * Base of the checked middleware exceptions.
 */
public class XcfException extends Exception {

	/**
	 * @param message what went wrong
	 */
	public XcfException(String message) {
		super(message);
	}

	/**
	 * @param cause the failure behind this one
	 */
	public XcfException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message what went wrong
	 * @param cause the failure behind this one
	 */
	public XcfException(String message, Throwable cause) {
		super(message, cause);
	}
}

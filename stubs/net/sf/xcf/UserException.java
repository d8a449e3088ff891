// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf;

/**
 * A remote method's handler failed; the cause is the handler's exception.
 */
public class UserException extends XcfException {

	/**
	 * @param cause the handler's failure
	 */
	public UserException(Throwable cause) {
		super(cause);
	}
}

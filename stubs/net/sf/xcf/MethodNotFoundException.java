// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf;

/**
 * The remote server offers no method of the called name.
 */
public class MethodNotFoundException extends XcfException {

	/**
	 * @param message what went wrong
	 */
	public MethodNotFoundException(String message) {
		super(message);
	}
}

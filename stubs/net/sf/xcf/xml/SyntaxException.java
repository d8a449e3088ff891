// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.xml;

import net.sf.xcf.XcfException;

/**
 * Text that is not a well-formed XML document.
 */
public class SyntaxException extends XcfException {

	/**
	 * @param message what went wrong
	 * @param cause the parser's failure
	 */
	public SyntaxException(String message, Throwable cause) {
		super(message, cause);
	}
}

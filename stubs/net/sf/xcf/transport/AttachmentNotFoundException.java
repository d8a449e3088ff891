// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.transport;

/**
 * No attachment under the asked uri (unchecked).
 */
public class AttachmentNotFoundException extends RuntimeException {

	/**
	 * @param message what went wrong
	 */
	public AttachmentNotFoundException(String message) {
		super(message);
	}
}

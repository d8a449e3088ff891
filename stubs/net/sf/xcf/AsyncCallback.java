// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf;

import net.sf.xcf.transport.XOPData;

/**
 * Receives the outcome of an asynchronous remote call, in the thread that ran the call.
 */
public interface AsyncCallback {

	/**
	 * @param result the answer, null if the call failed
	 * @param failure null on success, else the failure (MethodNotFoundException, UserException or
	 *        a RuntimeException such as Ice.ConnectFailedException)
	 */
	void completed(XOPData result, Exception failure);
}

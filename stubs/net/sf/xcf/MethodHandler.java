// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf;

import net.sf.xcf.transport.XOPData;

/**
 * Serves one named method of a {@link Server}.
 */
@FunctionalInterface
public interface MethodHandler {

	/**
	 * @param request the caller's data
	 * @return the answer (null is answered as empty data)
	 * @throws Exception any failure; the caller gets it as the cause of a {@link UserException}
	 */
	XOPData handle(XOPData request) throws Exception;
}

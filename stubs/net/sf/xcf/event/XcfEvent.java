// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.event;

import net.sf.xcf.transport.XOPData;

/**
 * An event carrying data.
 */
public abstract class XcfEvent {

	private final XOPData data;

	/**
	 * @param data the carried data
	 */
	protected XcfEvent(XOPData data) {
		this.data = data;
	}

	/**
	 * @return the carried data
	 */
	public XOPData getData() {
		return data;
	}
}

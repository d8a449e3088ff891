// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.event;

import net.sf.xcf.transport.XOPData;

/**
 * Data sent by a publisher.
 */
public class PublishEvent extends XcfEvent {

	/**
	 * @param data the published data
	 */
	public PublishEvent(XOPData data) {
		super(data);
	}
}

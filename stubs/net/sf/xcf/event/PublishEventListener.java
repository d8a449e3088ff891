// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.event;

/**
 * Receives the events of a subscriber.
 */
public interface PublishEventListener {

	/**
	 * Called in the publisher's sending thread.
	 *
	 * @param event the published event
	 */
	void handleEvent(PublishEvent event);
}

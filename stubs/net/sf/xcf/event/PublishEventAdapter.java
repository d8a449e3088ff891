// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.event;

/**
 * Base class for publish event listeners.
 */
public abstract class PublishEventAdapter implements PublishEventListener {

	/**
	 * {@inheritDoc}
	 */
	public abstract void handleEvent(PublishEvent event);
}

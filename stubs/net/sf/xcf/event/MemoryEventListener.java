// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.event;

/**
 * Receives the events of an active memory.
 */
public interface MemoryEventListener {

	/**
	 * Called in the thread that changed the memory.
	 *
	 * @param event the change
	 */
	void handleEvent(MemoryEvent event);
}

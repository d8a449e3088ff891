// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.event;

import net.sf.xcf.memory.MemoryAction;
import net.sf.xcf.transport.XOPData;

/**
 * A change of an active memory: the action and the document concerned.
 */
public class MemoryEvent extends XcfEvent {

	private final MemoryAction type;

	/**
	 * @param type INSERT, REPLACE or REMOVE
	 * @param data the document concerned, with its attachments
	 */
	public MemoryEvent(MemoryAction type, XOPData data) {
		super(data);
		this.type = type;
	}

	/**
	 * @return the action
	 */
	public MemoryAction getType() {
		return type;
	}
}

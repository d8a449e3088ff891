// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.event;

import net.sf.xcf.memory.MemoryAction;
import net.sf.xcf.xml.XPath;

/**
 * A memory event listener with a filter: an action (or ALL) and an XPath the document must match.
 */
public abstract class MemoryEventAdapter implements MemoryEventListener {

	private final MemoryAction action;
	private final XPath xpath;

	/**
	 * @param action the action to receive, or ALL
	 * @param xpath the XPath the event's document must match
	 */
	public MemoryEventAdapter(MemoryAction action, XPath xpath) {
		this.action = action;
		this.xpath = xpath;
	}

	/**
	 * @param event a memory event
	 * @return whether the event passes this listener's filter
	 */
	public boolean accepts(MemoryEvent event) {
		if (action != MemoryAction.ALL && action != event.getType()) {
			return false;
		}
		return xpath.matches(event.getData().getDocument());
	}

	/**
	 * {@inheritDoc}
	 */
	public abstract void handleEvent(MemoryEvent event);
}

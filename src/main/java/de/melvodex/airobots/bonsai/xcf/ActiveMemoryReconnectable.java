package de.melvodex.airobots.bonsai.xcf;

import net.sf.xcf.ActiveMemory;

/**
 * Objects that use an OpenXcf active memory implement this to be handed the memory.
 */
public interface ActiveMemoryReconnectable {

	/**
	 * @return the name of the active memory the reconnectable uses.
	 */
	String getActiveMemoryName();

	/**
	 * A reconnectable then can use the new active memory.
	 * @param activeMemory the new active memory
	 */
	void resetActiveMemory(ActiveMemory activeMemory);

}

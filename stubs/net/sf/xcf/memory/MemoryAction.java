// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.memory;

/**
 * The change an active memory reports; ALL selects every change in a listener's filter.
 */
public enum MemoryAction {
	/** Any change (listener filter only). */
	ALL,
	/** A document was inserted. */
	INSERT,
	/** A document was replaced. */
	REPLACE,
	/** A document was removed. */
	REMOVE
}

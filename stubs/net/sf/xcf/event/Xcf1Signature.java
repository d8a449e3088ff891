// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.event;

/**
 * Call signature of the old protocol; the stand-in ignores it.
 */
public class Xcf1Signature {
}

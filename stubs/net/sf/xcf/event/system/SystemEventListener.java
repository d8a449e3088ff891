// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.event.system;

/**
 * Listener for system events of a remote server (the stand-in sends none).
 */
public interface SystemEventListener {
}

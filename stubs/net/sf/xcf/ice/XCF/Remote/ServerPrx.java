// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.ice.XCF.Remote;

/**
 * Reference to the serving side of a remote server.
 */
public interface ServerPrx {
}

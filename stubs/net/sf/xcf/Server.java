// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf;

import java.util.HashMap;
import java.util.Map;

import net.sf.xcf.ice.XCF.Remote.ServerPrx;
import net.sf.xcf.transport.XOPData;

import org.apache.log4j.Logger;

import Ice.ConnectFailedException;

/**
 * The serving side of a remote server: named methods, each run by a handler in the caller's thread.
 * Made by {@link XcfManager#createServer(String)}.
 */
public class Server implements ServerPrx {

	private Logger logger = Logger.getLogger(getClass());

	private final String name;
	private final Object lock = new Object();
	private final Map<String, MethodHandler> handlers = new HashMap<String, MethodHandler>();
	private boolean serving = true;

	Server(String name) {
		this.name = name;
	}

	/**
	 * Offers a method, replacing one of the same name.
	 *
	 * @param method the method name
	 * @param handler runs the calls
	 */
	public void registerMethod(String method, MethodHandler handler) {
		synchronized (lock) {
			handlers.put(method, handler);
		}
	}

	/** Runs a call; throws ConnectFailedException once withdrawn. */
	XOPData call(String method, XOPData request) throws MethodNotFoundException, UserException {
		MethodHandler handler;
		synchronized (lock) {
			if (!serving) {
				throw new ConnectFailedException();
			}
			handler = handlers.get(method);
		}
		if (handler == null) {
			throw new MethodNotFoundException("Server " + name + " has no method " + method);
		}
		logger.debug("Calling " + name + "." + method);
		XOPData answer;
		try {
			answer = handler.handle(request);
		} catch (Exception e) {
			logger.debug("Handler of " + name + "." + method + " failed", e);
			throw new UserException(e);
		}
		if (answer == null) {
			return new XOPData();
		}
		return answer;
	}

	/** The offered methods by name; throws ConnectFailedException once withdrawn. */
	Map<String, MethodHandler> getMethods() {
		synchronized (lock) {
			if (!serving) {
				throw new ConnectFailedException();
			}
			return new HashMap<String, MethodHandler>(handlers);
		}
	}

	/** Whether the name is still served by this instance. */
	boolean isServing() {
		synchronized (lock) {
			return serving;
		}
	}

	/** Stops serving for good. */
	void withdraw() {
		synchronized (lock) {
			serving = false;
		}
	}

	/**
	 * @return the class and served name
	 */
	public String toString() {
		return "Server[" + name + "]";
	}
}

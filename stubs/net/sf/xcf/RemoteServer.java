// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.xcf.event.Xcf1Signature;
import net.sf.xcf.event.system.SystemEventListener;
import net.sf.xcf.ice.XCF.Remote.ServerPrx;
import net.sf.xcf.transport.XOPData;

import org.apache.log4j.Logger;

import Ice.ConnectFailedException;

/**
 * Client handle of a remote server. A call on a deactivated handle, or on a server whose name was
 * withdrawn, throws Ice.ConnectFailedException.
 */
public class RemoteServer {

	private Logger logger = Logger.getLogger(getClass());

	private final Object lock = new Object();
	private ServerPrx server;
	private final String name;
	private boolean active = true;
	private final List<SystemEventListener> listeners = new ArrayList<SystemEventListener>();

	/**
	 * @param server the serving side (a {@link Server}); null gives a handle whose calls fail
	 * @param name the server's name
	 */
	public RemoteServer(ServerPrx server, String name) {
		this.server = server;
		this.name = name;
	}

	/**
	 * Makes the handle usable again after {@link #deactivate()}.
	 *
	 * @throws XcfException (InitializeException) if the server is not served any more
	 */
	public void activate() throws XcfException {
		synchronized (lock) {
			if (!(server instanceof Server) || !((Server) server).isServing()) {
				throw new InitializeException("Remote server " + name + " is not served");
			}
			active = true;
		}
	}

	/**
	 * Makes the handle unusable: calls then throw Ice.ConnectFailedException.
	 */
	public void deactivate() {
		synchronized (lock) {
			active = false;
		}
	}

	/**
	 * @param l listener for system events (the stand-in sends none)
	 */
	public void addListener(SystemEventListener l) {
		synchronized (lock) {
			listeners.add(l);
		}
	}

	/**
	 * @param l a listener added before
	 */
	public void removeListener(SystemEventListener l) {
		synchronized (lock) {
			listeners.remove(l);
		}
	}

	/**
	 * Calls a method in the caller's thread.
	 *
	 * @param method the method name
	 * @param data the request
	 * @return the answer
	 * @throws MethodNotFoundException if the server has no such method
	 * @throws UserException if the method's handler failed (its exception is the cause)
	 */
	public XOPData callMethod(String method, XOPData data) throws MethodNotFoundException,
			UserException {
		return connectedServer().call(method, data);
	}

	/**
	 * Calls a method in a new thread and hands the outcome to the callback there; throws nothing
	 * itself.
	 *
	 * @param method the method name
	 * @param data the request
	 * @param callback receives the answer or the failure
	 * @throws MethodNotFoundException never (reported to the callback)
	 * @throws UserException never (reported to the callback)
	 */
	public void callMethod(final String method, final XOPData data, final AsyncCallback callback)
			throws MethodNotFoundException, UserException {
		Thread caller = new Thread(new Runnable() {
			public void run() {
				XOPData result = null;
				Exception failure = null;
				try {
					result = callMethod(method, data);
				} catch (Exception e) {
					logger.debug("Asynchronous call of " + name + "." + method + " failed", e);
					failure = e;
				}
				callback.completed(result, failure);
			}
		}, "async call " + name + "." + method);
		caller.setDaemon(true);
		caller.start();
	}

	/**
	 * As {@link #callMethod(String, XOPData)}; the signature is ignored.
	 *
	 * @param method the method name
	 * @param data the request
	 * @param signature ignored
	 * @return the answer
	 * @throws MethodNotFoundException if the server has no such method
	 * @throws UserException if the method's handler failed
	 */
	public XOPData callMethod(String method, XOPData data, Xcf1Signature signature)
			throws MethodNotFoundException, UserException {
		return callMethod(method, data);
	}

	/**
	 * As {@link #callMethod(String, XOPData, AsyncCallback)}; the signature is ignored.
	 *
	 * @param method the method name
	 * @param data the request
	 * @param signature ignored
	 * @param callback receives the answer or the failure
	 * @throws MethodNotFoundException never (reported to the callback)
	 * @throws UserException never (reported to the callback)
	 */
	public void callMethod(String method, XOPData data, Xcf1Signature signature,
			AsyncCallback callback) throws MethodNotFoundException, UserException {
		callMethod(method, data, callback);
	}

	/**
	 * @return the offered methods: name to its handler
	 */
	public Map getMethods() {
		return connectedServer().getMethods();
	}

	/**
	 * @return the server's name
	 */
	public String getServerName() {
		return name;
	}

	/**
	 * @return the serving side
	 */
	protected ServerPrx getServer() {
		synchronized (lock) {
			return server;
		}
	}

	/**
	 * @param server the new serving side
	 */
	protected void setServer(ServerPrx server) {
		synchronized (lock) {
			this.server = server;
		}
	}

	/** The serving side, if this handle is active and it is a Server still served. */
	private Server connectedServer() {
		synchronized (lock) {
			if (!active || !(server instanceof Server) || !((Server) server).isServing()) {
				throw new ConnectFailedException();
			}
			return (Server) server;
		}
	}

	/**
	 * @return the class and server name
	 */
	public String toString() {
		return "RemoteServer[" + name + "]";
	}
}

package de.melvodex.airobots.bonsai.xcf;

import java.lang.reflect.InvocationTargetException;

import net.sf.xcf.MethodNotFoundException;
import net.sf.xcf.RemoteServer;
import net.sf.xcf.UserException;

import org.apache.log4j.Logger;

/**
 * A remote server that survives connection errors: a call that fails because the connection is
 * lost marks the server as disconnected, waits until the manager has re-pointed this wrapper to a
 * new server and then retries the call there.
 */
public class ConnectionErrorResistantRemoteServer extends RemoteServerWrapper {

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * @param wrappedServer the server to use first, may be null
	 * @param manager the manager to report a lost connection to
	 */
	public ConnectionErrorResistantRemoteServer(RemoteServer wrappedServer,
			RemoteServerReconnectableManager manager) {
		super(wrappedServer, manager);
	}

	@Override
	protected Object reflectiveCallMethod(RemoteServerMethod method,
			Object... args) throws RuntimeException, UserException,
			MethodNotFoundException {
		while (true) {
			final RemoteServer usedServer = getWrappedRemoteServer();
			try {
				return invokeWrappedServerMethod(method, args);
			} catch (final InvocationTargetException e) {
				if (!(e.getCause() instanceof Ice.SocketException)) {
					return rethrowCause(e);
				}
				logger.warn("Connection to remote server lost during " + method
						+ ". Waiting for reconnection to retry.", e.getCause());
				markWrappedServerAsDisconnected();
				// Checked under the lock, so a reset that came before the wait is not missed.
				synchronized (getRemoteServerLock()) {
					while (getWrappedRemoteServer() == usedServer) {
						waitForWrappedRemoteServerAsUserException();
					}
				}
			}
		}
	}
}

package de.melvodex.airobots.bonsai.xcf;

import java.lang.reflect.InvocationTargetException;

import net.sf.xcf.MethodNotFoundException;
import net.sf.xcf.RemoteServer;
import net.sf.xcf.UserException;

import org.apache.log4j.Logger;

/**
 * A remote server that reports connection errors: a call that fails because the connection is
 * lost marks the server as disconnected and throws the error to the caller. After the
 * reconnection the manager hands the reconnectable a new instance.
 */
public class ConnectionErrorNotifyingRemoteServer extends RemoteServerWrapper {

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * @param wrappedServer the server to use
	 * @param manager the manager to report a lost connection to
	 */
	public ConnectionErrorNotifyingRemoteServer(RemoteServer wrappedServer,
			RemoteServerReconnectableManager manager) {
		super(wrappedServer, manager);
	}

	@Override
	protected Object reflectiveCallMethod(RemoteServerMethod method,
			Object... args) throws RuntimeException, UserException,
			MethodNotFoundException {
		try {
			return invokeWrappedServerMethod(method, args);
		} catch (final InvocationTargetException e) {
			if (e.getCause() instanceof Ice.SocketException) {
				logger.warn("Connection to remote server lost during " + method
						+ ". Marking it as disconnected.");
				markWrappedServerAsDisconnected();
			}
			return rethrowCause(e);
		}
	}
}

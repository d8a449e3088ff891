package de.melvodex.airobots.bonsai.xcf;

import de.melvodex.airobots.bonsai.xcf.RemoteServerReconnectable.ErrorHandlingPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.xcf.InitializeException;
import net.sf.xcf.RemoteServer;
import net.sf.xcf.XcfManager;
import net.sf.xcf.naming.NameNotFoundException;

import org.apache.log4j.Logger;

/**
 * Keeps one RemoteServer per name. A null value means the name is known but currently
 * unconnected, and the timer task retries it. SELF_HEALING reconnectables get one
 * {@link ConnectionErrorResistantRemoteServer} that is re-pointed in place after a reconnection;
 * NOTIFYING ones get a new {@link ConnectionErrorNotifyingRemoteServer} after each reconnection.
 */
public class RemoteServerReconnectableManager extends ReconnectableManager<RemoteServerReconnectable> {

	private Logger logger = Logger.getLogger(getClass());

	private XcfManager xcfManager;

	private Object serverLock = new Object();
	private Map<String, RemoteServer> serversByName = new HashMap<String, RemoteServer>();

	private Map<String, Map<RemoteServerReconnectable, ErrorHandlingPolicy>> reconnectablesByName =
			new HashMap<String, Map<RemoteServerReconnectable, ErrorHandlingPolicy>>();

	/**
	 * The self-healing wrappers handed out, per server name and reconnectable.
	 */
	private Map<String, Map<RemoteServerReconnectable, ConnectionErrorResistantRemoteServer>> resistantServersByName =
			new HashMap<String, Map<RemoteServerReconnectable, ConnectionErrorResistantRemoteServer>>();

	/**
	 * A daemon thread, so a manager no longer used does not keep the JVM alive.
	 */
	private Timer checkTimer = new Timer("remote server check timer", true);

	private class RemoteServerChecker extends TimerTask {
		@Override
		public void run() {
			logger.debug("Checking remote servers starts...");

			synchronized (serverLock) {
				for (String serverName : new ArrayList<String>(serversByName.keySet())) {
					try {
						// Every run creates a probe for every name. For a null entry it becomes the
						// stored server; for a live entry it is dropped.
						RemoteServer checkServer = xcfManager.createRemoteServer(serverName);

						logger.debug("Remote server '" + serverName + "' seems to be alive.");

						if (serversByName.get(serverName) == null) {
							logger.info("Remote server '" + serverName
									+ "' was successfully (re-)connected. "
									+ "Informing reconnectables about this.");
							serversByName.put(serverName, checkServer);
							handOutServer(serverName, checkServer);
						}
					} catch (Throwable e) {
						logger.warn("Remote server with name '" + serverName
								+ "' could not be connected or reinitializing one of "
								+ "the reconnectables failed. Marking this remote server as unconnected.");
						logger.debug(e);
						serversByName.put(serverName, null);
					}
				}
			}
			logger.debug("Checking remote servers finished");
		}
	}

	/**
	 * Creates a manager that checks the servers every 5000 ms.
	 *
	 * @param xcfManager the manager to create remote servers with
	 */
	public RemoteServerReconnectableManager(XcfManager xcfManager) {
		this(xcfManager, 5000);
	}

	/**
	 * @param xcfManager the manager to create remote servers with
	 * @param checkIntervalMs the interval between two checks of the servers, positive
	 */
	public RemoteServerReconnectableManager(XcfManager xcfManager, long checkIntervalMs) {
		this.xcfManager = xcfManager;
		checkTimer.scheduleAtFixedRate(new RemoteServerChecker(), checkIntervalMs, checkIntervalMs);
	}

	@Override
	public void initializeXcfTypes(Set<String> serverNames) throws XcfTypeInitializationException {
		logger.info("Initializing remote servers: " + serverNames);

		synchronized (serverLock) {
			for (String serverName : serverNames) {
				// Names already present, even with a null value, are left to the timer.
				if (!serversByName.containsKey(serverName)) {
					createRemoteServer(serverName);
				}
			}
		}
	}

	private void createRemoteServer(String serverName) throws XcfTypeInitializationException {
		synchronized (serverLock) {
			try {
				serversByName.put(serverName, xcfManager.createRemoteServer(serverName));
			} catch (NameNotFoundException e) {
				if (isErrorOnXcfTypeInitialization()) {
					throw new XcfTypeInitializationException("No remote server with name '"
							+ serverName + "' found.", e);
				}
				logger.warn("Right now no remote server for name '" + serverName
						+ "' could be created. Initialization will be delayed.");
				logger.debug(e);
				serversByName.put(serverName, null);
			} catch (InitializeException e) {
				if (isErrorOnXcfTypeInitialization()) {
					throw new XcfTypeInitializationException(e);
				}
				logger.warn("Right now no remote server for name '" + serverName
						+ "' could be created. Initialization will be delayed.");
				logger.debug(e);
				serversByName.put(serverName, null);
			}
		}
	}

	@Override
	public void initializeAndManage(RemoteServerReconnectable reconnectable)
			throws XcfTypeInitializationException {
		final Map<String, ErrorHandlingPolicy> serverNames = reconnectable.getRemoteServerNames();
		logger.info("Got request to initialize and manage new reconnectable: " + reconnectable
				+ " for remote servers " + serverNames.keySet());

		synchronized (serverLock) {
			for (Map.Entry<String, ErrorHandlingPolicy> entry : serverNames.entrySet()) {
				final String serverName = entry.getKey();
				if (!serversByName.containsKey(serverName)) {
					createRemoteServer(serverName);
				}

				if (!reconnectablesByName.containsKey(serverName)) {
					reconnectablesByName.put(serverName,
							new LinkedHashMap<RemoteServerReconnectable, ErrorHandlingPolicy>());
				}
				reconnectablesByName.get(serverName).put(reconnectable, entry.getValue());

				final RemoteServer server = serversByName.get(serverName);
				if (server != null) {
					handOutServer(serverName, server, reconnectable, entry.getValue());
				} else {
					logger.warn("There was no current connection to a remote server with name '"
							+ serverName + "'. Initialization of " + reconnectable + " postponed.");
				}
			}
		}
	}

	/**
	 * Marks the remote server with the given name as disconnected, so the next check re-creates
	 * it and hands it to the reconnectables.
	 *
	 * @param serverName the name of the server
	 */
	public void markRemoteServerAsDisconnected(String serverName) {
		logger.info("Remote server '" + serverName + "' marked as disconnected.");
		synchronized (serverLock) {
			if (serversByName.containsKey(serverName)) {
				serversByName.put(serverName, null);
			}
		}
	}

	private void handOutServer(String serverName, RemoteServer server) {
		if (reconnectablesByName.containsKey(serverName)) {
			for (Map.Entry<RemoteServerReconnectable, ErrorHandlingPolicy> entry
					: reconnectablesByName.get(serverName).entrySet()) {
				handOutServer(serverName, server, entry.getKey(), entry.getValue());
			}
		}
	}

	private void handOutServer(String serverName, RemoteServer server,
			RemoteServerReconnectable reconnectable, ErrorHandlingPolicy policy) {
		if (policy == ErrorHandlingPolicy.NOTIFYING) {
			reconnectable.resetRemoteServer(new ConnectionErrorNotifyingRemoteServer(server, this));
			return;
		}
		if (!resistantServersByName.containsKey(serverName)) {
			resistantServersByName.put(serverName,
					new HashMap<RemoteServerReconnectable, ConnectionErrorResistantRemoteServer>());
		}
		final Map<RemoteServerReconnectable, ConnectionErrorResistantRemoteServer> resistantServers =
				resistantServersByName.get(serverName);
		if (resistantServers.containsKey(reconnectable)) {
			resistantServers.get(reconnectable).resetRemoteServer(server);
		} else {
			final ConnectionErrorResistantRemoteServer wrapper =
					new ConnectionErrorResistantRemoteServer(server, this);
			resistantServers.put(reconnectable, wrapper);
			reconnectable.resetRemoteServer(wrapper);
		}
	}
}

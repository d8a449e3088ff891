package de.melvodex.airobots.bonsai.xcf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.InitializeException;
import net.sf.xcf.XcfManager;
import net.sf.xcf.naming.NameNotFoundException;

import org.apache.log4j.Logger;

/**
 * Keeps one ActiveMemory per name. A null value means the name is known but currently
 * unconnected, and the timer task retries it; a memory that comes back is handed to every
 * reconnectable of its name.
 */
public class ActiveMemoryReconnectableManager extends ReconnectableManager<ActiveMemoryReconnectable> {

	private Logger logger = Logger.getLogger(getClass());

	private XcfManager xcfManager;

	private Object memoryLock = new Object();
	private Map<String, ActiveMemory> memoriesByName = new HashMap<String, ActiveMemory>();

	private Map<String, Set<ActiveMemoryReconnectable>> reconnectablesByMemoryName =
			new HashMap<String, Set<ActiveMemoryReconnectable>>();

	/**
	 * A daemon thread, so a manager no longer used does not keep the JVM alive.
	 */
	private Timer checkTimer = new Timer("active memory check timer", true);

	private class ActiveMemoryChecker extends TimerTask {
		@Override
		public void run() {
			logger.debug("Checking active memories starts...");

			synchronized (memoryLock) {
				for (String memoryName : new ArrayList<String>(memoriesByName.keySet())) {
					try {
						// Every run looks every name up. For a null entry the result becomes the
						// stored memory; for a live entry it is dropped.
						ActiveMemory checkMemory = xcfManager.createActiveMemory(memoryName);

						logger.debug("Active memory '" + memoryName + "' seems to be alive.");

						if (memoriesByName.get(memoryName) == null) {
							logger.info("Active memory '" + memoryName
									+ "' was successfully (re-)connected. "
									+ "Informing reconnectables about this.");
							memoriesByName.put(memoryName, checkMemory);
							if (reconnectablesByMemoryName.containsKey(memoryName)) {
								for (ActiveMemoryReconnectable reconnectable
										: reconnectablesByMemoryName.get(memoryName)) {
									reconnectable.resetActiveMemory(checkMemory);
								}
							}
						}
					} catch (Throwable e) {
						logger.warn("Active memory with name '" + memoryName
								+ "' could not be connected or reinitializing one of "
								+ "the reconnectables failed. Marking this active memory as unconnected.");
						logger.debug(e);
						memoriesByName.put(memoryName, null);
					}
				}
			}
			logger.debug("Checking active memories finished");
		}
	}

	/**
	 * Creates a manager that checks the memories every 5000 ms.
	 *
	 * @param xcfManager the manager to look memories up with
	 */
	public ActiveMemoryReconnectableManager(XcfManager xcfManager) {
		this(xcfManager, 5000);
	}

	/**
	 * @param xcfManager the manager to look memories up with
	 * @param checkIntervalMs the interval between two checks of the memories, positive
	 */
	public ActiveMemoryReconnectableManager(XcfManager xcfManager, long checkIntervalMs) {
		this.xcfManager = xcfManager;
		checkTimer.scheduleAtFixedRate(new ActiveMemoryChecker(), checkIntervalMs, checkIntervalMs);
	}

	@Override
	public void initializeXcfTypes(Set<String> memoryNames) throws XcfTypeInitializationException {
		logger.info("Initializing active memories: " + memoryNames);

		synchronized (memoryLock) {
			for (String memoryName : memoryNames) {
				// Names already present, even with a null value, are left to the timer.
				if (!memoriesByName.containsKey(memoryName)) {
					createActiveMemory(memoryName);
				}
			}
		}
	}

	private void createActiveMemory(String memoryName) throws XcfTypeInitializationException {
		synchronized (memoryLock) {
			try {
				memoriesByName.put(memoryName, xcfManager.createActiveMemory(memoryName));
			} catch (NameNotFoundException e) {
				if (isErrorOnXcfTypeInitialization()) {
					throw new XcfTypeInitializationException("No active memory with name '"
							+ memoryName + "' found.", e);
				}
				logger.warn("Right now no active memory for name '" + memoryName
						+ "' could be created. Initialization will be delayed.");
				logger.debug(e);
				memoriesByName.put(memoryName, null);
			} catch (InitializeException e) {
				if (isErrorOnXcfTypeInitialization()) {
					throw new XcfTypeInitializationException(e);
				}
				logger.warn("Right now no active memory for name '" + memoryName
						+ "' could be created. Initialization will be delayed.");
				logger.debug(e);
				memoriesByName.put(memoryName, null);
			}
		}
	}

	@Override
	public void initializeAndManage(ActiveMemoryReconnectable reconnectable)
			throws XcfTypeInitializationException {
		final String memoryName = reconnectable.getActiveMemoryName();
		logger.info("Got request to initialize and manage new reconnectable: " + reconnectable
				+ " for active memory with name '" + memoryName + "'.");

		synchronized (memoryLock) {
			if (!memoriesByName.containsKey(memoryName)) {
				createActiveMemory(memoryName);
			}

			final ActiveMemory memory = memoriesByName.get(memoryName);
			if (memory != null) {
				reconnectable.resetActiveMemory(memory);
			} else {
				logger.warn("There was no current connection to an active memory with name '"
						+ memoryName + "'. Initialization of " + reconnectable + " postponed.");
			}

			// Registered even without a memory, so the timer resets it once the name is served.
			if (!reconnectablesByMemoryName.containsKey(memoryName)) {
				reconnectablesByMemoryName.put(memoryName, new HashSet<ActiveMemoryReconnectable>());
			}
			reconnectablesByMemoryName.get(memoryName).add(reconnectable);
		}
	}
}

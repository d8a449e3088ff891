/*
 * Keeps one Subscriber per name, with a null value meaning the name is known but not connected,
 * and hands them to registered reconnectables. A timer task probes every known name each interval
 * by creating a fresh subscriber: for a disconnected name the probe becomes the stored subscriber
 * and every reconnectable of that name gets it, while for a connected name the probe is
 * deactivated again. All map access happens under subscriberLock, because the timer thread and the
 * callers of the initialize methods share both maps.
 */
package de.melvodex.airobots.bonsai.xcf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.xcf.InitializeException;
import net.sf.xcf.Subscriber;
import net.sf.xcf.XcfManager;
import net.sf.xcf.naming.NameNotFoundException;

import org.apache.log4j.Logger;

public class SubscriberReconnectableManager extends ReconnectableManager<SubscriberReconnectable> {

	private Logger logger = Logger.getLogger(getClass());

	private XcfManager xcfManager;

	private Object subscriberLock = new Object();
	private Map<String,Subscriber> subscribersByName = new HashMap<String, Subscriber>();

	private Map<String, Set<SubscriberReconnectable>> reconnectablesBySubName = new HashMap<String, Set<SubscriberReconnectable>>();

	/**
	 * A daemon thread, so a manager no longer used does not keep the JVM alive.
	 */
	private Timer checkTimer = new Timer("subscriber check timer", true);

	private SubscriberChecker subscriberCheckTask = new SubscriberChecker();

	private class SubscriberChecker extends TimerTask {
		@Override
		public void run() {
			logger.debug("Checking subscribers starts...");

			synchronized (subscriberLock) {
				for (Map.Entry<String, Subscriber> subscriberEntry : subscribersByName.entrySet()) {
					final String subscriberName = subscriberEntry.getKey();
					Subscriber checkSubscriber = null;

					try {
						checkSubscriber = xcfManager.createSubscriber(subscriberName);

						logger.debug("Subscriber '" + subscriberName + "' seems to be alive.");

						if (subscriberEntry.getValue() == null) {

							logger.info("Subscriber '" + subscriberName
											+ "' was successfully (re-)connected. "
											+ "Informing reconnectables about this.");

							// Replacing the value of an existing key is not a structural change to
							// the HashMap, so the entrySet iteration above keeps going.
							subscribersByName.put(subscriberName,
									checkSubscriber);

							if (reconnectablesBySubName.containsKey(subscriberName)) {

								for (SubscriberReconnectable reconnectable : reconnectablesBySubName.get(subscriberName)) {
									reconnectable.resetSubscriber(checkSubscriber);
								}
							} else {
								return;
							}

						} else {
							// The stored subscriber is kept; the probe only shows that the name
							// still resolves.
							xcfManager.deactivate(checkSubscriber);
						}

					} catch (Throwable e) {
						logger.warn("Subscriber with name '" + subscriberName
										+ "' could not be connected "
										+ "or reinitializing on of "
										+ "the reconnectables failed. "
										+ "Marking this subscriber as unconnected.");
						logger.debug(e);
						// A probe stored in this run is deactivated again, as the next run makes a new one.
						if (checkSubscriber != null && subscriberEntry.getValue() == checkSubscriber) {
							xcfManager.deactivate(checkSubscriber);
						}
						subscribersByName.put(subscriberName, null);
					}
				}
			}
			logger.debug("Checking subscribers finished");
		}
	}

	public SubscriberReconnectableManager(XcfManager xcfManager) {
		// Default interval of 5000 ms; the first check runs one interval after construction.
		this(xcfManager, 5000);
	}

	public SubscriberReconnectableManager(XcfManager xcfManager,
									   long checkIntervalMs)
	{
		this.xcfManager = xcfManager;
		// Timer rejects a non-positive period with IllegalArgumentException, so checkIntervalMs
		// must be greater than zero.
		checkTimer.scheduleAtFixedRate(subscriberCheckTask,
				checkIntervalMs, checkIntervalMs);
	}

	@Override
	public void initializeXcfTypes(Set<String> subscriberNames)
	throws XcfTypeInitializationException
	{
		logger.info("Initializing subscribers: " + subscriberNames);

		synchronized (subscriberLock) {
			for (String subscriberName : subscriberNames) {
				if (!subscribersByName.containsKey(subscriberName)) {
					createSubscriber(subscriberName);
				}
			}
		}
	}

	/**
	 * Either stores a live subscriber, stores null so the timer retries later, or throws when
	 * isErrorOnXcfTypeInitialization is set; in each non-throwing case the name becomes a key. The
	 * lock is reentrant, so calls from inside other synchronized blocks are fine.
	 */
	private void createSubscriber(String subscriberName)
			throws XcfTypeInitializationException {
		synchronized (subscriberLock) {
			try {
				subscribersByName.put(subscriberName, xcfManager
						.createSubscriber(subscriberName));
			} catch (NameNotFoundException e) {
				if (isErrorOnXcfTypeInitialization()) {
					throw new XcfTypeInitializationException(
							"No publisher with name '" + subscriberName
									+ "' found.", e);
				} else {
					logger
							.warn("Right now no subscriber for name '"
									+ subscriberName
									+ "' could be created. "
									+ "Initialization will be delayed.");
					logger.debug(e);
					subscribersByName.put(subscriberName, null);
				}
			} catch (InitializeException e) {
				if (isErrorOnXcfTypeInitialization()) {
					throw new XcfTypeInitializationException(e);
				} else {
					logger
							.warn("Right now no subscriber for name '"
									+ subscriberName
									+ "' could be created. "
									+ "Initialization will be delayed.");
					logger.debug(e);
					subscribersByName.put(subscriberName, null);
				}
			}
		}
	}

	@Override
	public void initializeAndManage(SubscriberReconnectable reconnectable)
	throws XcfTypeInitializationException
	{
		final String subscriberName = reconnectable.getSubscriberName();
		logger.info("Got request to initialize and manage new reconnectable: "
				+ reconnectable + " for subscriber with name '" + subscriberName
				+ "'.");

		synchronized (subscriberLock) {
			// containsKey rather than a null check: a name stored with null is already known and
			// left for the timer to connect.
			if (!subscribersByName.containsKey(subscriberName)) {
				createSubscriber(subscriberName);
				logger.warn("There was no subscriber for name '"
						+ subscriberName + "' initialized. Creation was needed.");
			}

			// Holds because createSubscriber either put an entry or threw, and a throw skips
			// registering this reconnectable.
			assert subscribersByName.containsKey(subscriberName);

			if (subscribersByName.get(subscriberName) != null) {

				Subscriber subscriber = subscribersByName
						.get(subscriberName);
				logger.info("Initially setting subscriber " + subscriber
						+ " for " + reconnectable);
				reconnectable.resetSubscriber(subscriber);

			} else {
				// The reconnectable is still registered below, so the timer hands it a subscriber
				// once the name becomes reachable.
				logger.warn("There was no current connection to a subscriber with name '"
						+ subscriberName + "'. Initialization of "
						+ reconnectable + " postponed.");
			}

			if (!reconnectablesBySubName.containsKey(subscriberName)) {
				reconnectablesBySubName.put(subscriberName,
						new HashSet<SubscriberReconnectable>());
			}

			// A Set, so adding the same reconnectable twice keeps one entry and it is reset once
			// per reconnect.
			reconnectablesBySubName.get(subscriberName).add(reconnectable);
		}
	}
}

package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.HwaActuator;
import de.melvodex.airobots.bonsai.xcf.ActiveMemoryReconnectable;
import de.melvodex.airobots.bonsai.xcf.RemoteServerReconnectable;
import de.melvodex.airobots.btl.data.PersonData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.RemoteServer;
import net.sf.xcf.XcfException;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.transport.XOPData;

import org.apache.log4j.Logger;

/**
 * Talks to the HeadWorldAlignment module: startCamAction and stopCamAction call the remote server
 * methods of those names with an empty request; focus puts the person into the scene memory, where
 * the module finds the person to focus, and unfocus removes that person again.
 */
public class XcfHwaActuator implements HwaActuator, RemoteServerReconnectable,
		ActiveMemoryReconnectable {

	private Logger logger = Logger.getLogger(getClass());

	private String remoteServerName;
	private String memoryName;
	/**
	 * Guards remoteServer; every call holds it for the whole round trip.
	 */
	private Object remoteServerLock = new Object();
	private RemoteServer remoteServer;
	/**
	 * Guards memory and focused.
	 */
	private Object memoryLock = new Object();
	private ActiveMemory memory;
	/**
	 * The focused person as stored in the memory, null when none.
	 */
	private XOPData focused;

	/**
	 * @param serverName the name of the module's remote server
	 * @param memoryName the name of the scene memory; server and memory are set by
	 *            resetRemoteServer and resetActiveMemory
	 */
	public XcfHwaActuator(String serverName, String memoryName) {
		remoteServerName = serverName;
		this.memoryName = memoryName;
	}

	/**
	 * Calls startCamAction.
	 */
	@Override
	public void startCamAction() throws IOException {
		call("startCamAction");
	}

	/**
	 * Inserts the person's document into the scene memory.
	 */
	@Override
	public void focus(PersonData person) throws IOException {
		logger.debug("Focusing " + person);
		try {
			synchronized (memoryLock) {
				focused = memory.insert(new XOPData(person.toDocument()));
			}
		} catch (MemoryException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Removes the focused person from the scene memory; nothing when no person is focused.
	 */
	@Override
	public void unfocus() throws IOException {
		try {
			synchronized (memoryLock) {
				if (focused != null) {
					memory.remove(focused);
					focused = null;
				}
			}
		} catch (MemoryException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Calls stopCamAction.
	 */
	@Override
	public void stopCamAction() throws IOException {
		call("stopCamAction");
	}

	/**
	 * Calls a method with an empty request; a failure becomes an IOException.
	 */
	private void call(String method) throws IOException {
		logger.debug("Calling " + method);
		try {
			synchronized (remoteServerLock) {
				remoteServer.callMethod(method, new XOPData());
			}
		} catch (XcfException e) {
			throw new IOException(e);
		}
	}

	/**
	 * @return the configured server name with SELF_HEALING
	 */
	@Override
	public Map<String, ErrorHandlingPolicy> getRemoteServerNames() {
		Map<String, ErrorHandlingPolicy> servers = new HashMap<String, ErrorHandlingPolicy>();
		servers.put(remoteServerName, ErrorHandlingPolicy.SELF_HEALING);
		return servers;
	}

	/**
	 * @param remoteServer the server to use from now on
	 */
	@Override
	public void resetRemoteServer(RemoteServer remoteServer) {
		synchronized (remoteServerLock) {
			this.remoteServer = remoteServer;
		}
	}

	/**
	 * @return the name of the scene memory
	 */
	@Override
	public String getActiveMemoryName() {
		return memoryName;
	}

	/**
	 * @param activeMemory the scene memory to use from now on
	 */
	@Override
	public void resetActiveMemory(ActiveMemory activeMemory) {
		synchronized (memoryLock) {
			memory = activeMemory;
		}
	}
}

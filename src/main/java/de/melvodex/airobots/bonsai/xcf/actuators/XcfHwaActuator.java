package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.HwaActuator;
import de.melvodex.airobots.bonsai.xcf.ActiveMemoryReconnectable;
import de.melvodex.airobots.btl.data.PersonData;

import java.io.IOException;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.transport.XOPData;

/**
 * Talks to the HeadWorldAlignment module: startCamAction and stopCamAction call the remote server
 * methods of those names with an empty request; focus puts the person into the scene memory, where
 * the module finds the person to focus, and unfocus removes that person again.
 */
public class XcfHwaActuator extends XcfRemoteServerActuator implements HwaActuator,
		ActiveMemoryReconnectable {

	private String memoryName;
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
		super(serverName);
		this.memoryName = memoryName;
	}

	/**
	 * Calls startCamAction.
	 */
	@Override
	public void startCamAction() throws IOException {
		call("startCamAction", new XOPData());
	}

	/**
	 * Inserts the person's document into the scene memory, removing the earlier focused person's.
	 */
	@Override
	public void focus(PersonData person) throws IOException {
		logger.debug("Focusing " + person);
		try {
			synchronized (memoryLock) {
				if (focused != null) {
					memory.remove(focused);
				}
				focused = memory.insert(new XOPData(person.toDocument()));
			}
		} catch (Exception e) {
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
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Calls stopCamAction.
	 */
	@Override
	public void stopCamAction() throws IOException {
		call("stopCamAction", new XOPData());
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

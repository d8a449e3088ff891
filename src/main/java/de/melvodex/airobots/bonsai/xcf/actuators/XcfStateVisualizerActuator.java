package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.StateVisualizerActuator;
import de.melvodex.airobots.bonsai.xcf.RemoteServerReconnectable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.sf.xcf.RemoteServer;
import net.sf.xcf.XcfException;
import net.sf.xcf.transport.XOPData;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

import org.apache.log4j.Logger;

/**
 * Shows states through an XCF remote server: configure calls the method configure with
 * {@code <STATES document=""><STATE name=""/>...</STATES>}, setState calls setState with
 * {@code <STATE name=""/>}.
 */
public class XcfStateVisualizerActuator implements StateVisualizerActuator,
		RemoteServerReconnectable {

	private Logger logger = Logger.getLogger(getClass());

	private String remoteServerName;
	/**
	 * Guards remoteServer; every call holds it for the whole round trip.
	 */
	private Object remoteServerLock = new Object();
	private RemoteServer remoteServer;

	/**
	 * @param serverName the name of the remote server; the server itself is set by
	 *            resetRemoteServer
	 */
	public XcfStateVisualizerActuator(String serverName) {
		remoteServerName = serverName;
	}

	/**
	 * Sends the document name and one STATE element per state.
	 */
	@Override
	public void configure(String documentName, Set<String> states) throws IOException {
		Element root = new Element("STATES");
		root.addAttribute(new Attribute("document", documentName));
		for (String state : states) {
			root.appendChild(state(state));
		}
		call("configure", root);
	}

	/**
	 * Sends the state's name.
	 */
	@Override
	public void setState(String state) throws IOException {
		call("setState", state(state));
	}

	private Element state(String name) {
		Element state = new Element("STATE");
		state.addAttribute(new Attribute("name", name));
		return state;
	}

	/**
	 * Calls a method with the element as request; a failure becomes an IOException.
	 */
	private void call(String method, Element request) throws IOException {
		logger.debug("Calling " + method + " with " + request.toXML());
		try {
			synchronized (remoteServerLock) {
				remoteServer.callMethod(method, new XOPData(new Document(request)));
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
}

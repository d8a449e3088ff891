package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.EnterArenaAndLocalizeActuator;
import de.melvodex.airobots.bonsai.xcf.RemoteServerReconnectable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.xcf.RemoteServer;
import net.sf.xcf.XcfException;
import net.sf.xcf.transport.XOPData;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

import org.apache.log4j.Logger;

/**
 * Triggers the localization through an XCF remote server. Both forms of enterArenaAndLocalize call
 * the method enterArenaAndLocalize with an {@code <ARENA/>} element carrying either the timeout or
 * the four arena coordinates; waitUntilLocalizationFinished calls the method of that name, which
 * answers once the localization has finished.
 */
public class XcfEnterArenaAndLocalizeActuator implements EnterArenaAndLocalizeActuator,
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
	public XcfEnterArenaAndLocalizeActuator(String serverName) {
		remoteServerName = serverName;
	}

	/**
	 * Sends {@code <ARENA timeout=""/>}.
	 */
	@Override
	public void enterArenaAndLocalize(double timeout) throws IOException {
		Element arena = new Element("ARENA");
		arena.addAttribute(new Attribute("timeout", Double.toString(timeout)));
		call("enterArenaAndLocalize", new XOPData(new Document(arena)));
	}

	/**
	 * Sends {@code <ARENA x1="" y1="" x2="" y2=""/>}.
	 */
	@Override
	public void enterArenaAndLocalize(double xMeters1, double yMeters1, double xMeters2,
			double yMeters2) throws IOException {
		Element arena = new Element("ARENA");
		arena.addAttribute(new Attribute("x1", Double.toString(xMeters1)));
		arena.addAttribute(new Attribute("y1", Double.toString(yMeters1)));
		arena.addAttribute(new Attribute("x2", Double.toString(xMeters2)));
		arena.addAttribute(new Attribute("y2", Double.toString(yMeters2)));
		call("enterArenaAndLocalize", new XOPData(new Document(arena)));
	}

	/**
	 * Calls waitUntilLocalizationFinished with an empty request; returns when the server answers.
	 */
	@Override
	public void waitUntilLocalizationFinished() throws IOException {
		call("waitUntilLocalizationFinished", new XOPData());
	}

	/**
	 * Calls a method; a failure becomes an IOException.
	 */
	private void call(String method, XOPData request) throws IOException {
		logger.debug("Calling " + method + " with " + request.getDocumentAsText());
		try {
			synchronized (remoteServerLock) {
				remoteServer.callMethod(method, request);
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

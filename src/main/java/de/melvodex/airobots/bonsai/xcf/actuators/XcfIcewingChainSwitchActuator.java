package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.IcewingChainSwitchActuator;
import de.melvodex.airobots.bonsai.xcf.RemoteServerReconnectable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.xcf.RemoteServer;
import net.sf.xcf.XcfException;
import net.sf.xcf.transport.XOPData;

import org.apache.log4j.Logger;

/**
 * Switches the image processing chain through an XCF remote server: the methods activateChain and
 * deactivateChain, each called with an empty request.
 */
public class XcfIcewingChainSwitchActuator implements IcewingChainSwitchActuator,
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
	public XcfIcewingChainSwitchActuator(String serverName) {
		remoteServerName = serverName;
	}

	/**
	 * Calls the server method deactivateChain.
	 */
	@Override
	public void deactivateChain() throws IOException {
		call("deactivateChain");
	}

	/**
	 * Calls the server method activateChain.
	 */
	@Override
	public void activateChain() throws IOException {
		call("activateChain");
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
}

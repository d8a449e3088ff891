package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.xcf.RemoteServerReconnectable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.xcf.RemoteServer;
import net.sf.xcf.transport.XOPData;

import nu.xom.Document;

import org.apache.log4j.Logger;

/**
 * An actuator that calls the methods of one XCF remote server, named at construction and used
 * SELF_HEALING; the server itself is set by resetRemoteServer.
 */
public abstract class XcfRemoteServerActuator implements RemoteServerReconnectable {

	protected Logger logger = Logger.getLogger(getClass());

	private String remoteServerName;
	/**
	 * Guards remoteServer; every call holds it for the whole round trip.
	 */
	private Object remoteServerLock = new Object();
	private RemoteServer remoteServer;

	/**
	 * @param serverName the name of the remote server
	 */
	protected XcfRemoteServerActuator(String serverName) {
		remoteServerName = serverName;
	}

	/**
	 * Calls a method of the server; a failure becomes an IOException.
	 *
	 * @return the server's answer
	 */
	protected XOPData call(String method, XOPData request) throws IOException {
		logger.debug(request.getDocument() == null ? "Calling " + method : "Calling " + method
				+ " with " + request.getDocumentAsText());
		try {
			synchronized (remoteServerLock) {
				return remoteServer.callMethod(method, request);
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Calls a method with the document as request.
	 *
	 * @return the server's answer
	 */
	protected XOPData call(String method, Document request) throws IOException {
		return call(method, new XOPData(request));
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

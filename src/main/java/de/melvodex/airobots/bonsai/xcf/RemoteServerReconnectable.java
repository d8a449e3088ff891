package de.melvodex.airobots.bonsai.xcf;

import java.util.Map;

import net.sf.xcf.RemoteServer;

/**
 * Objects that use OpenXcf remote servers and can be handed new ones after a broken connection
 * implement this.
 */
public interface RemoteServerReconnectable {

	/**
	 * How a broken connection to a remote server is handled.
	 */
	enum ErrorHandlingPolicy {
		/**
		 * The reconnectable gets one server that waits for the reconnection and retries the call
		 * itself.
		 */
		SELF_HEALING,
		/**
		 * A failing call throws to the caller; after the reconnection the reconnectable gets a new
		 * server through resetRemoteServer.
		 */
		NOTIFYING
	}

	/**
	 * @return the names of the remote servers the reconnectable uses, each with its policy.
	 */
	Map<String, ErrorHandlingPolicy> getRemoteServerNames();

	/**
	 * A reconnectable then can use the new remote server to call methods.
	 * @param remoteServer the new remote server
	 */
	void resetRemoteServer(RemoteServer remoteServer);

}

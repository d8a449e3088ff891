package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.IcewingChainSwitchActuator;

import java.io.IOException;

import net.sf.xcf.transport.XOPData;

/**
 * Switches the image processing chain through an XCF remote server: the methods activateChain and
 * deactivateChain, each called with an empty request.
 */
public class XcfIcewingChainSwitchActuator extends XcfRemoteServerActuator implements
		IcewingChainSwitchActuator {

	/**
	 * @param serverName the name of the remote server; the server itself is set by
	 *            resetRemoteServer
	 */
	public XcfIcewingChainSwitchActuator(String serverName) {
		super(serverName);
	}

	/**
	 * Calls the server method deactivateChain.
	 */
	@Override
	public void deactivateChain() throws IOException {
		call("deactivateChain", new XOPData());
	}

	/**
	 * Calls the server method activateChain.
	 */
	@Override
	public void activateChain() throws IOException {
		call("activateChain", new XOPData());
	}
}

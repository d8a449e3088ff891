package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.StateVisualizerActuator;

import java.io.IOException;
import java.util.Set;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

/**
 * Shows states through an XCF remote server: configure calls the method configure with
 * {@code <STATES document=""><STATE name=""/>...</STATES>}, setState calls setState with
 * {@code <STATE name=""/>}.
 */
public class XcfStateVisualizerActuator extends XcfRemoteServerActuator implements
		StateVisualizerActuator {

	/**
	 * @param serverName the name of the remote server; the server itself is set by
	 *            resetRemoteServer
	 */
	public XcfStateVisualizerActuator(String serverName) {
		super(serverName);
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
		call("configure", new Document(root));
	}

	/**
	 * Sends the state's name.
	 */
	@Override
	public void setState(String state) throws IOException {
		call("setState", new Document(state(state)));
	}

	private Element state(String name) {
		Element state = new Element("STATE");
		state.addAttribute(new Attribute("name", name));
		return state;
	}
}

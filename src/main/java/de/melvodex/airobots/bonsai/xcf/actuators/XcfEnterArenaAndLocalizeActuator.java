package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.EnterArenaAndLocalizeActuator;

import java.io.IOException;

import net.sf.xcf.transport.XOPData;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

/**
 * Triggers the localization through an XCF remote server. Both forms of enterArenaAndLocalize call
 * the method enterArenaAndLocalize with an {@code <ARENA/>} element carrying either the timeout or
 * the four arena coordinates; waitUntilLocalizationFinished calls the method of that name, which
 * answers once the localization has finished.
 */
public class XcfEnterArenaAndLocalizeActuator extends XcfRemoteServerActuator implements
		EnterArenaAndLocalizeActuator {

	/**
	 * @param serverName the name of the remote server; the server itself is set by
	 *            resetRemoteServer
	 */
	public XcfEnterArenaAndLocalizeActuator(String serverName) {
		super(serverName);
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
}

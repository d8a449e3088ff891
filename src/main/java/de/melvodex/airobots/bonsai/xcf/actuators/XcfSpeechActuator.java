package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.SpeechActuator;

import java.io.IOException;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

/**
 * Speech output through an XCF remote server: the methods say and sayAccentuated, each called with
 * {@code <SPEECH blocking="" voice="">text</SPEECH>} (voice only when one is given). The server
 * answers a blocking request once the text is spoken and any other at once; the forms without a
 * blocking flag do not block.
 */
public class XcfSpeechActuator extends XcfRemoteServerActuator implements SpeechActuator {

	/**
	 * @param serverName the name of the remote server; the server itself is set by
	 *            resetRemoteServer
	 */
	public XcfSpeechActuator(String serverName) {
		super(serverName);
	}

	/**
	 * Calls say with the text and flag.
	 */
	@Override
	public void say(String text, boolean blocking) throws IOException {
		call("say", text, blocking, null);
	}

	/**
	 * Calls say without blocking.
	 */
	@Override
	public void say(String text) throws IOException {
		say(text, false);
	}

	/**
	 * Calls sayAccentuated without blocking, in the default voice.
	 */
	@Override
	public void sayAccentuated(String text) throws IOException {
		sayAccentuated(text, false, null);
	}

	/**
	 * Calls sayAccentuated without blocking, in the given voice.
	 */
	@Override
	public void sayAccentuated(String text, String defaultVoice) throws IOException {
		sayAccentuated(text, false, defaultVoice);
	}

	/**
	 * Calls sayAccentuated in the default voice.
	 */
	@Override
	public void sayAccentuated(String text, boolean blocking) throws IOException {
		sayAccentuated(text, blocking, null);
	}

	/**
	 * Calls sayAccentuated; a null voice means the default voice.
	 */
	@Override
	public void sayAccentuated(String text, boolean blocking, String defaultVoice)
			throws IOException {
		call("sayAccentuated", text, blocking, defaultVoice);
	}

	/**
	 * Sends the SPEECH element; a failure becomes an IOException.
	 */
	private void call(String method, String text, boolean blocking, String voice)
			throws IOException {
		Element speech = new Element("SPEECH");
		speech.addAttribute(new Attribute("blocking", Boolean.toString(blocking)));
		if (voice != null) {
			speech.addAttribute(new Attribute("voice", voice));
		}
		speech.appendChild(text);
		call(method, new Document(speech));
	}
}

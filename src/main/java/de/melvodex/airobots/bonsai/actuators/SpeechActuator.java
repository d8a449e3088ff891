package de.melvodex.airobots.bonsai.actuators;

import de.melvodex.airobots.bonsai.core.Actuator;

import java.io.IOException;

/**
 * Speech output. The forms with a blocking flag wait until the text is spoken only when it is
 * true. The one-argument forms state no blocking behaviour, so callers that must wait should pass
 * true. The sayAccentuated forms expect text with accentuation markup and may name a voice other
 * than the default.
 */
public interface SpeechActuator extends Actuator
{
	/**
     * @param text
     *            the text to say
     * @param blocking
     *            if true, blocks until text is spoken
	 * @throws IOException if speech actuator has problems.
     */
	void say(String text, boolean blocking) throws IOException;

	/**
     * @param text
     *            the text to say
	 * @throws IOException if speech actuator has problems.
     */
	void say(String text) throws IOException;


	/**
     * @param text
     *            the text to say (with accentuation markup)
	 * @throws IOException if speech actuator has problems.
     */
	void sayAccentuated(String text) throws IOException;

	/**
     * @param text
     *            the text to say (with accentuation markup)
     * @param defaultVoice
     *            specify another voice than the default voice
	 * @throws IOException if speech actuator has problems.
     */
	void sayAccentuated(String text, String defaultVoice) throws IOException;

	/**
     * @param text
     *            the text to say (with accentuation markup)
     * @param blocking
     *            if true, blocks until text is spoken
	 * @throws IOException if speech actuator has problems.
     */
	void sayAccentuated(String text, boolean blocking) throws IOException;

	/**
     * @param text
     *            the text to say (with accentuation markup)
     * @param blocking
     *            if true, blocks until text is spoken
	 * @param defaultVoice
     *            specify another voice than the default voice
	 * @throws IOException if speech actuator has problems.
     */
	void sayAccentuated(String text, boolean blocking, String defaultVoice) throws IOException;
}

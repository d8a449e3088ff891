package de.melvodex.airobots.bonsai.actuators;

import de.melvodex.airobots.bonsai.core.Actuator;

import java.io.IOException;

/**
 * 
 * The localization actuator is used to trigger the localization module
 * which searches for the goal arena. The resulting map can then be used
 * for navigation tasks.
 * 
 */
public interface EnterArenaAndLocalizeActuator extends Actuator{
	
	/**
	 * Loads the model map and then triggers localization, but does not wait
	 * for it to finish.
	 *
	 * @param timeout the timeout
	 * @throws IOException if communication error occures
	 */
	void enterArenaAndLocalize(double timeout) throws IOException;

	/**
	 * Loads the map bounded by the given arena coordinates and then triggers
	 * localization, but does not wait for it to finish.
	 *
	 * @param xMeters1 the left x coordinate of the arena
	 * @param yMeters1 the lower y coordinate of the arena
	 * @param xMeters2 the right x coordinate of the arena
	 * @param yMeters2 the upper y coordinate of the arena
	 * @throws IOException if communication error occures
	 */
	void enterArenaAndLocalize(double xMeters1, double yMeters1, double xMeters2,
								double yMeters2) throws IOException;
	
	
	/**
	 * Waits until the localization has finished (either with or without
	 * success)
	 * @throws IOException if communication error occures
	 */
	void waitUntilLocalizationFinished() throws IOException;
}

/*
 * Creates an XcfEnterArenaAndLocalizeActuator for the server name read by the base parseOptions.
 * It accepts only requests for exactly that actuator class.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.xcf.actuators.XcfEnterArenaAndLocalizeActuator;

public class ConfiguredXcfEnterArenaAndLocalizeActuator extends ConfiguredXcfActuator {

	/**
	 * Equality rather than isAssignableFrom, so subclasses do not match.
	 */
	public static boolean isSuitableFor(CoreObjectFactory.ActuatorToConfigure actuatorToConfigure) {
		return actuatorToConfigure.getActuatorClass().equals(XcfEnterArenaAndLocalizeActuator.class);
	}
	
	@Override
	public Actuator createInstance() {
		return new XcfEnterArenaAndLocalizeActuator(getServerName());
	}
}

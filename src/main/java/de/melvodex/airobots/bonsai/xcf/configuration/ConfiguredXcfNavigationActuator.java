/*
 * Creates an XcfNavigationActuator bound to the configured server name. It matches only requests
 * for exactly that class.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.xcf.actuators.XcfNavigationActuator;

public class ConfiguredXcfNavigationActuator extends ConfiguredXcfActuator {

	public static boolean isSuitableFor(CoreObjectFactory.ActuatorToConfigure actuatorToConfigure) {
		return actuatorToConfigure.getActuatorClass().equals(XcfNavigationActuator.class);
	}
	
	@Override
	public Actuator createInstance() {
		// The actuator gets the name that the base class also reports as its remote server to
		// initialize.
		return new XcfNavigationActuator(getServerName());
	}
}

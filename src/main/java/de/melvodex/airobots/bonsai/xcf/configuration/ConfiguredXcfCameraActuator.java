/*
 * Creates an XcfCameraActuator bound to the server name parsed by the actuator base class. It
 * applies only when exactly that actuator class is requested.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.xcf.actuators.XcfCameraActuator;

public class ConfiguredXcfCameraActuator extends ConfiguredXcfActuator {

	public static boolean isSuitableFor(CoreObjectFactory.ActuatorToConfigure actuatorToConfigure) {
		return actuatorToConfigure.getActuatorClass().equals(XcfCameraActuator.class);
	}
	
	@Override
	public Actuator createInstance() {
		// getServerName returns the value read by the base parseOptions, so that method must run
		// first.
		return new XcfCameraActuator(getServerName());
	}
}

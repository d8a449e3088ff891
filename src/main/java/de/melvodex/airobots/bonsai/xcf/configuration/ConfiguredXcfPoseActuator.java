/*
 * Creates an XcfPoseActuator bound to the configured server name. It matches only requests for
 * exactly that class.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.xcf.actuators.XcfPoseActuator;

public class ConfiguredXcfPoseActuator extends ConfiguredXcfActuator {

	public static boolean isSuitableFor(CoreObjectFactory.ActuatorToConfigure actuatorToConfigure) {
		return actuatorToConfigure.getActuatorClass().equals(XcfPoseActuator.class);
	}
	
	@Override
	public Actuator createInstance() {
		// Relies on the base parseOptions having stored the server name.
		return new XcfPoseActuator(getServerName());
	}
}

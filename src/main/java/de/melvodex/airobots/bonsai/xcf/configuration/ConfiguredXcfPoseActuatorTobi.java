/*
 * Creates an XcfPoseActuatorTobi bound to the configured server name. It matches only requests for
 * exactly that actuator class.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.xcf.actuators.XcfPoseActuatorTobi;

public class ConfiguredXcfPoseActuatorTobi extends ConfiguredXcfActuator {

	public static boolean isSuitableFor(CoreObjectFactory.ActuatorToConfigure actuatorToConfigure) {
		return actuatorToConfigure.getActuatorClass().equals(XcfPoseActuatorTobi.class);
	}
	
	@Override
	public Actuator createInstance() {
		// The server name comes from the base parseOptions, which must run first.
		return new XcfPoseActuatorTobi(getServerName());
	}

}

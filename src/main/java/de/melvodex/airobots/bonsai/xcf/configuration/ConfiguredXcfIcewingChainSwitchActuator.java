/*
 * Creates an XcfIcewingChainSwitchActuator for the configured server name. It applies only to a
 * request for exactly that actuator class.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.xcf.actuators.XcfIcewingChainSwitchActuator;

public class ConfiguredXcfIcewingChainSwitchActuator extends
		ConfiguredXcfActuator {

	public static boolean isSuitableFor(CoreObjectFactory.ActuatorToConfigure actuatorToConfigure) {
		return actuatorToConfigure.getActuatorClass().equals(XcfIcewingChainSwitchActuator.class);
	}
	
	@Override
	public Actuator createInstance() {
		// The server name comes from the base parseOptions, which must run before this.
		return new XcfIcewingChainSwitchActuator(getServerName());
	}
	
}

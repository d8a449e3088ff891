/*
 * Configures an XcfHwaActuator from two options: sceneMemory, read here, and the server name, read
 * by the base class. createInstance passes both names to the actuator.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.xcf.actuators.XcfHwaActuator;

import java.util.Map;

public class ConfiguredXcfHwaActuator extends ConfiguredXcfActuator {

	public static final String OPTION_MEMORY_NAME = "sceneMemory";
	
	private String memoryName = "";
	
	public static boolean isSuitableFor(CoreObjectFactory.ActuatorToConfigure actuatorToConfigure) {
		return actuatorToConfigure.getActuatorClass().equals(XcfHwaActuator.class);
	}

	@Override
	public void parseOptions(Map<String, String> options)
			throws IllegalArgumentException {
		// The memory option is checked before the base class runs. When both options are missing,
		// the error therefore names sceneMemory.
		if (! options.containsKey(OPTION_MEMORY_NAME)) {
			throw new IllegalArgumentException("Missing option '" + OPTION_MEMORY_NAME +"'");
		}
		memoryName = options.get(OPTION_MEMORY_NAME);
		// The base call then requires serverName, so both options are mandatory.
		super.parseOptions(options);
	}
	
	@Override
	public Actuator createInstance() {
		return new XcfHwaActuator(getServerName(), memoryName);
	}
}

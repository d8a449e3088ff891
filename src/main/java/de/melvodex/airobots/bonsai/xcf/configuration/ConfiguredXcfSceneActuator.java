/*
 * Configures an XcfSceneActuator that works on an active memory rather than a remote server. It
 * overrides parseOptions without calling the base version, so serverName is neither required nor
 * read. It reports the memory, and no server, for initialization.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.actuators.SceneActuator;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.xcf.actuators.XcfSceneActuator;

import java.util.Map;

public class ConfiguredXcfSceneActuator extends ConfiguredXcfActuator {

	private String memoryName = "";
	public static final String OPTION_MEMORY_NAME = "memoryName";
	
	@Override
	public void parseOptions(Map<String, String> options)
			throws IllegalArgumentException {
		// Only memoryName is required; a serverName option, if present, is ignored.
		if (! options.containsKey(OPTION_MEMORY_NAME)) {
			throw new IllegalArgumentException("Memory name missing with option " + OPTION_MEMORY_NAME);
		}
		memoryName = options.get(OPTION_MEMORY_NAME);
	}

	@Override
	public SceneActuator createInstance() {
		// parseOptions must have run first so that the memory name is set.
		return new XcfSceneActuator(memoryName);
	}

	public static boolean isSuitableFor(CoreObjectFactory.ActuatorToConfigure actuator) {
		return actuator.getActuatorClass().equals(XcfSceneActuator.class);
	}

	/**
	 * None: the actuator uses the memory only.
	 */
	@Override
	public String[] getRemoteServersToInitialize() {
		return new String[] { };
	}

	@Override
	public String[] getActiveMemoriesToInitialize() {
		// The single memory the framework must prepare before the actuator is used.
		return new String[] { memoryName };
	}

}

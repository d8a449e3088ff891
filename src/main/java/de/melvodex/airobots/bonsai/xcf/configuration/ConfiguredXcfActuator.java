package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory;

import java.util.Map;

/**
 * 
 * Configuration base class for actuators. Provides basic implementations.
 * 
 */
public abstract class ConfiguredXcfActuator extends ConfiguredXcfCoreObject {

	public static final String OPTION_SERVER_NAME = "serverName";	
	private String serverName = "";
	private Class<? extends Actuator> actuatorClass = null;

	/**
	 * This method is static, so a subclass hides it rather than overriding it. Only a call made
	 * through the subclass type reaches the subclass version.
	 */
	public static boolean isSuitableFor(CoreObjectFactory.ActuatorToConfigure actuatorToConfigure) {
		// always fail if not overridden in subclass
		return false;
	}

	
	/**
	 * Reads only serverName. A subclass that overrides this without calling super does not read
	 * serverName.
	 */
	@Override
	public void parseOptions(Map<String, String> options)
			throws IllegalArgumentException {
		if (!options.containsKey(OPTION_SERVER_NAME)) {
			throw new IllegalArgumentException("Server name missing in arguments for requested type");
		} else {
			serverName = options.get(OPTION_SERVER_NAME);
		}
	}

	/**
	 * By default an actuator initializes one remote server, the configured serverName.
	 */
	@Override
	public String[] getRemoteServersToInitialize() {
		return new String[] { getServerName() };
	}
	
	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * Create the configured object
	 * @return the object
	 * @throws CoreObjectFactory.CoreObjectCreationException
	 */
	public abstract Actuator createInstance() throws CoreObjectFactory.CoreObjectCreationException;

	/**
	 * Set the class it is created from
	 * @param actuatorClass actuator class
	 */
	public void setActuatorClass(Class<? extends Actuator> actuatorClass) {
		// Only stored; getActuatorClass is the sole reader here.
		this.actuatorClass = actuatorClass;
	}
	
	/**
	 * Get the class it is created from
	 * @return actuator class
	 */
	public Class<? extends Actuator> getActuatorClass() {
		return actuatorClass;
	}
}

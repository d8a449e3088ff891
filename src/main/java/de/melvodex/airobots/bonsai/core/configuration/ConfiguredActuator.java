package de.melvodex.airobots.bonsai.core.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * A configured actuator: its key, its class, the interface it is used by, the factory creating it
 * and its options.
 */
public class ConfiguredActuator {

	private String key;
	private String actuatorClassName;
	private String interfaceClassName;
	private String factoryClassName;
	private Map<String, String> options = new HashMap<String, String>();

	/**
	 * @return the key the actuator is created by
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key the key the actuator is created by
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the name of the actuator class
	 */
	public String getActuatorClassName() {
		return actuatorClassName;
	}

	/**
	 * @param actuatorClassName the name of the actuator class
	 */
	public void setActuatorClassName(String actuatorClassName) {
		this.actuatorClassName = actuatorClassName;
	}

	/**
	 * @return the name of the interface the actuator is used by
	 */
	public String getInterfaceClassName() {
		return interfaceClassName;
	}

	/**
	 * @param interfaceClassName the name of the interface the actuator is used by
	 */
	public void setInterfaceClassName(String interfaceClassName) {
		this.interfaceClassName = interfaceClassName;
	}

	/**
	 * @return the name of the factory class creating the actuator
	 */
	public String getFactoryClassName() {
		return factoryClassName;
	}

	/**
	 * @param factoryClassName the name of the factory class creating the actuator
	 */
	public void setFactoryClassName(String factoryClassName) {
		this.factoryClassName = factoryClassName;
	}

	/**
	 * @return the actuator's options
	 */
	public Map<String, String> getOptions() {
		return options;
	}

	/**
	 * @param options the actuator's options
	 */
	public void setOptions(Map<String, String> options) {
		this.options = options;
	}
}

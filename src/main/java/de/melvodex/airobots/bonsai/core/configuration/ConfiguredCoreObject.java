package de.melvodex.airobots.bonsai.core.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * What a configured sensor and a configured actuator have in common: the key it is created by,
 * the factory creating it and its options.
 */
public abstract class ConfiguredCoreObject {

	private String key;
	private String factoryClassName;
	private Map<String, String> options = new HashMap<String, String>();

	/**
	 * @return the key the object is created by
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key the key the object is created by
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the name of the factory class creating the object
	 */
	public String getFactoryClassName() {
		return factoryClassName;
	}

	/**
	 * @param factoryClassName the name of the factory class creating the object
	 */
	public void setFactoryClassName(String factoryClassName) {
		this.factoryClassName = factoryClassName;
	}

	/**
	 * @return the object's options
	 */
	public Map<String, String> getOptions() {
		return options;
	}

	/**
	 * @param options the object's options
	 */
	public void setOptions(Map<String, String> options) {
		this.options = options;
	}
}

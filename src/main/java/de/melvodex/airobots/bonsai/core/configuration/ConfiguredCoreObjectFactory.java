package de.melvodex.airobots.bonsai.core.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * A configured factory: its class and its options.
 */
public class ConfiguredCoreObjectFactory {

	private String factoryClassName;
	private Map<String, String> factoryOptions = new HashMap<String, String>();

	/**
	 * @return the name of the factory class
	 */
	public String getFactoryClassName() {
		return factoryClassName;
	}

	/**
	 * @param factoryClassName the name of the factory class
	 */
	public void setFactoryClassName(String factoryClassName) {
		this.factoryClassName = factoryClassName;
	}

	/**
	 * @return the factory's options
	 */
	public Map<String, String> getFactoryOptions() {
		return factoryOptions;
	}

	/**
	 * @param factoryOptions the factory's options
	 */
	public void setFactroyOptions(Map<String, String> factoryOptions) {
		this.factoryOptions = factoryOptions;
	}
}

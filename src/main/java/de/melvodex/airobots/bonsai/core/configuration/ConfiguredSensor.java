package de.melvodex.airobots.bonsai.core.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * A configured sensor: its key, its class, the type of its data, the factory creating it and its
 * options.
 */
public class ConfiguredSensor {

	private String key;
	private String sensorClassName;
	private String dataType;
	private String factoryClassName;
	private Map<String, String> options = new HashMap<String, String>();

	/**
	 * @return the key the sensor is created by
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key the key the sensor is created by
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the name of the sensor class
	 */
	public String getSensorClassName() {
		return sensorClassName;
	}

	/**
	 * @param sensorClassName the name of the sensor class
	 */
	public void setSensorClassName(String sensorClassName) {
		this.sensorClassName = sensorClassName;
	}

	/**
	 * @return the class name of the sensor's data
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * @param dataType the class name of the sensor's data
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return the name of the factory class creating the sensor
	 */
	public String getFactoryClassName() {
		return factoryClassName;
	}

	/**
	 * @param factoryClassName the name of the factory class creating the sensor
	 */
	public void setFactoryClassName(String factoryClassName) {
		this.factoryClassName = factoryClassName;
	}

	/**
	 * @return the sensor's options
	 */
	public Map<String, String> getOptions() {
		return options;
	}

	/**
	 * @param options the sensor's options
	 */
	public void setOptions(Map<String, String> options) {
		this.options = options;
	}
}

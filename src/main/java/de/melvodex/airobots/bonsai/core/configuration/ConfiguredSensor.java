package de.melvodex.airobots.bonsai.core.configuration;

/**
 * A configured sensor: its key, its class, the type of its data, the factory creating it and its
 * options.
 */
public class ConfiguredSensor extends ConfiguredCoreObject {

	private String sensorClassName;
	private String dataType;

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
}

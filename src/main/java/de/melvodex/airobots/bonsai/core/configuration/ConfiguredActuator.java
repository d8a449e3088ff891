package de.melvodex.airobots.bonsai.core.configuration;

/**
 * A configured actuator: its key, its class, the interface it is used by, the factory creating it
 * and its options.
 */
public class ConfiguredActuator extends ConfiguredCoreObject {

	private String actuatorClassName;
	private String interfaceClassName;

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
}

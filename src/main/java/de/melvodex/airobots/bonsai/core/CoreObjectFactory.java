package de.melvodex.airobots.bonsai.core;

import java.util.Map;

/**
 * Creates the sensors and actuators of one kind of middleware. {@link BonsaiManager} creates each
 * configured factory by its class name (a public no-argument constructor), initializes it with
 * the factory's options and asks it for the objects configured with it.
 */
public interface CoreObjectFactory {

	/**
	 * Prepares the factory before it creates objects.
	 *
	 * @param options the factory's options from the configuration
	 * @throws CoreObjectCreationException if the factory cannot be prepared
	 */
	void initialize(Map<String, String> options) throws CoreObjectCreationException;

	/**
	 * Creates a new sensor.
	 *
	 * @param sensor what to create
	 * @return the sensor, delivering data of the configured type
	 * @throws IllegalArgumentException if the options do not suit the sensor
	 * @throws CoreObjectCreationException if the sensor cannot be created
	 */
	Sensor<?> createSensor(SensorToConfigure sensor) throws CoreObjectCreationException;

	/**
	 * Creates a new actuator.
	 *
	 * @param actuator what to create
	 * @return the actuator
	 * @throws IllegalArgumentException if the options do not suit the actuator
	 * @throws CoreObjectCreationException if the actuator cannot be created
	 */
	Actuator createActuator(ActuatorToConfigure actuator) throws CoreObjectCreationException;

	/**
	 * A sensor to create: its key, its class, the type of its data and its options.
	 */
	class SensorToConfigure {

		private final String key;
		private final Class<?> sensorClass;
		private final Class<?> dataTypeClass;
		private final Map<String, String> options;

		/**
		 * @param key the key the sensor is configured under
		 * @param sensorClass the class of the sensor
		 * @param dataTypeClass the type of its data
		 * @param options its options
		 */
		public SensorToConfigure(String key, Class<?> sensorClass, Class<?> dataTypeClass,
				Map<String, String> options) {
			this.key = key;
			this.sensorClass = sensorClass;
			this.dataTypeClass = dataTypeClass;
			this.options = options;
		}

		/**
		 * @return the key the sensor is configured under
		 */
		public String getKey() {
			return key;
		}

		/**
		 * @return the class of the sensor
		 */
		public Class<?> getSensorClass() {
			return sensorClass;
		}

		/**
		 * @return the type of its data
		 */
		public Class<?> getDataTypeClass() {
			return dataTypeClass;
		}

		/**
		 * @return its options
		 */
		public Map<String, String> getOptions() {
			return options;
		}
	}

	/**
	 * An actuator to create: its key, its class and its options.
	 */
	class ActuatorToConfigure {

		private final String key;
		private final Class<? extends Actuator> actuatorClass;
		private final Map<String, String> options;

		/**
		 * @param key the key the actuator is configured under
		 * @param actuatorClass the class of the actuator
		 * @param options its options
		 */
		public ActuatorToConfigure(String key, Class<? extends Actuator> actuatorClass,
				Map<String, String> options) {
			this.key = key;
			this.actuatorClass = actuatorClass;
			this.options = options;
		}

		/**
		 * @return the key the actuator is configured under
		 */
		public String getKey() {
			return key;
		}

		/**
		 * @return the class of the actuator
		 */
		public Class<? extends Actuator> getActuatorClass() {
			return actuatorClass;
		}

		/**
		 * @return its options
		 */
		public Map<String, String> getOptions() {
			return options;
		}
	}

	/**
	 * Thrown when a factory cannot prepare itself or create an object.
	 */
	class CoreObjectCreationException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * @param message what failed
		 */
		public CoreObjectCreationException(String message) {
			super(message);
		}

		/**
		 * @param message what failed
		 * @param cause the underlying error
		 */
		public CoreObjectCreationException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}

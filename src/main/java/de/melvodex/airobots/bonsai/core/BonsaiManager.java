package de.melvodex.airobots.bonsai.core;

import de.melvodex.airobots.bonsai.core.CoreObjectFactory.ActuatorToConfigure;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory.CoreObjectCreationException;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory.SensorToConfigure;
import de.melvodex.airobots.bonsai.core.configuration.ConfigurationParser;
import de.melvodex.airobots.bonsai.core.configuration.ConfiguredActuator;
import de.melvodex.airobots.bonsai.core.configuration.ConfiguredCoreObjectFactory;
import de.melvodex.airobots.bonsai.core.configuration.ConfiguredSensor;
import de.melvodex.airobots.bonsai.core.configuration.XmlConfigurationParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The one manager of the library: configured once (or again, replacing the earlier
 * configuration), it creates sensors and actuators by their configured keys through the
 * configured factories. Every failure is an unchecked {@link ConfigurationException}.
 */
public class BonsaiManager {

	private static final BonsaiManager INSTANCE = new BonsaiManager();

	private Logger logger = Logger.getLogger(getClass());

	private Object configurationLock = new Object();
	private ConfigurationParser parser = null;
	private Map<String, CoreObjectFactory> factoriesByClassName = new HashMap<String, CoreObjectFactory>();
	private Map<String, ConfiguredSensor> sensorsByKey = new HashMap<String, ConfiguredSensor>();
	private Map<String, ConfiguredActuator> actuatorsByKey = new HashMap<String, ConfiguredActuator>();

	private BonsaiManager() {
	}

	/**
	 * @return the manager
	 */
	public static BonsaiManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the parser {@link #configure(String)} uses instead of the default XML parser.
	 *
	 * @param parser the parser
	 */
	public void setParser(ConfigurationParser parser) {
		synchronized (configurationLock) {
			this.parser = parser;
		}
	}

	/**
	 * Reads the configuration and creates and initializes its factories, replacing any earlier
	 * configuration.
	 *
	 * @param configurationPath the path of the configuration file
	 * @throws ConfigurationException if the file cannot be read or parsed or a factory cannot be
	 *         created
	 */
	public void configure(String configurationPath) throws ConfigurationException {
		ConfigurationParser configurationParser;
		synchronized (configurationLock) {
			configurationParser = parser == null ? new XmlConfigurationParser() : parser;
		}
		try {
			configurationParser.parseFile(new File(configurationPath).toURI());
		} catch (IOException e) {
			throw new ConfigurationException("Cannot read configuration " + configurationPath, e);
		} catch (ConfigurationParser.ParseException e) {
			throw new ConfigurationException("Invalid configuration " + configurationPath + ": "
					+ e.getMessage(), e);
		}
		Map<String, CoreObjectFactory> factories = new HashMap<String, CoreObjectFactory>();
		for (ConfiguredCoreObjectFactory configured : configurationParser.getConfiguredFactories()) {
			factories.put(configured.getFactoryClassName(), createFactory(configured));
		}
		Map<String, ConfiguredSensor> sensors = new HashMap<String, ConfiguredSensor>();
		for (ConfiguredSensor configured : configurationParser.getConfiguredSensors()) {
			sensors.put(configured.getKey(), configured);
		}
		Map<String, ConfiguredActuator> actuators = new HashMap<String, ConfiguredActuator>();
		for (ConfiguredActuator configured : configurationParser.getConfiguredActuators()) {
			actuators.put(configured.getKey(), configured);
		}
		synchronized (configurationLock) {
			factoriesByClassName = factories;
			sensorsByKey = sensors;
			actuatorsByKey = actuators;
		}
		logger.info("Configured sensors " + sensors.keySet() + " and actuators " + actuators.keySet());
	}

	/**
	 * Creates a new sensor configured under the key.
	 *
	 * @param <T> the type of data asked for
	 * @param key the sensor's key
	 * @param dataType the type of data asked for: the configured type or a supertype of it
	 * @return a new sensor
	 * @throws ConfigurationException if the key is unknown, the configured data type is not a
	 *         dataType, or the sensor cannot be created (e.g. an option is missing)
	 */
	@SuppressWarnings("unchecked")
	public <T> Sensor<T> createSensor(String key, Class<T> dataType) throws ConfigurationException {
		ConfiguredSensor configured;
		CoreObjectFactory factory;
		synchronized (configurationLock) {
			configured = sensorsByKey.get(key);
			if (configured == null) {
				throw new ConfigurationException("No sensor configured with key '" + key + "'");
			}
			factory = factoriesByClassName.get(configured.getFactoryClassName());
		}
		String what = "Sensor '" + key + "'";
		if (factory == null) {
			throw new ConfigurationException(what + ": factory " + configured.getFactoryClassName()
					+ " is not configured");
		}
		Class<?> configuredType = classFor(configured.getDataType(), what);
		if (!dataType.isAssignableFrom(configuredType)) {
			throw new ConfigurationException(what + " gives " + configuredType.getName() + ", not "
					+ dataType.getName());
		}
		SensorToConfigure sensor = new SensorToConfigure(key, classFor(configured.getSensorClassName(), what),
				configuredType, configured.getOptions());
		try {
			return (Sensor<T>) factory.createSensor(sensor);
		} catch (CoreObjectCreationException | IllegalArgumentException e) {
			throw new ConfigurationException(what + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Creates a new actuator configured under the key.
	 *
	 * @param <T> the interface asked for
	 * @param key the actuator's key
	 * @param iface the interface asked for: the configured one or a super-interface of it
	 * @return a new actuator
	 * @throws ConfigurationException if the key is unknown, the configured interface is not an
	 *         iface, or the actuator cannot be created (e.g. an option is missing)
	 */
	public <T extends Actuator> T createActuator(String key, Class<T> iface) throws ConfigurationException {
		ConfiguredActuator configured;
		CoreObjectFactory factory;
		synchronized (configurationLock) {
			configured = actuatorsByKey.get(key);
			if (configured == null) {
				throw new ConfigurationException("No actuator configured with key '" + key + "'");
			}
			factory = factoriesByClassName.get(configured.getFactoryClassName());
		}
		String what = "Actuator '" + key + "'";
		if (factory == null) {
			throw new ConfigurationException(what + ": factory " + configured.getFactoryClassName()
					+ " is not configured");
		}
		Class<?> configuredInterface = classFor(configured.getInterfaceClassName(), what);
		if (!iface.isAssignableFrom(configuredInterface)) {
			throw new ConfigurationException(what + " is a " + configuredInterface.getName() + ", not a "
					+ iface.getName());
		}
		ActuatorToConfigure actuator = new ActuatorToConfigure(key,
				classFor(configured.getActuatorClassName(), what).asSubclass(Actuator.class),
				configured.getOptions());
		try {
			return iface.cast(factory.createActuator(actuator));
		} catch (CoreObjectCreationException | IllegalArgumentException e) {
			throw new ConfigurationException(what + ": " + e.getMessage(), e);
		}
	}

	private CoreObjectFactory createFactory(ConfiguredCoreObjectFactory configured) {
		String what = "Factory " + configured.getFactoryClassName();
		try {
			CoreObjectFactory factory = classFor(configured.getFactoryClassName(), what)
					.asSubclass(CoreObjectFactory.class).getDeclaredConstructor().newInstance();
			factory.initialize(configured.getFactoryOptions());
			return factory;
		} catch (ReflectiveOperationException | ClassCastException | CoreObjectCreationException e) {
			throw new ConfigurationException(what + " cannot be created: " + e.getMessage(), e);
		}
	}

	private static Class<?> classFor(String className, String what) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new ConfigurationException(what + ": no class " + className, e);
		}
	}

	/**
	 * Thrown when the configuration cannot be read or an object cannot be created from it; the
	 * message says which key, option or type is at fault.
	 */
	public static class ConfigurationException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		/**
		 * @param message what is wrong
		 */
		public ConfigurationException(String message) {
			super(message);
		}

		/**
		 * @param message what is wrong
		 * @param cause the underlying error
		 */
		public ConfigurationException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}

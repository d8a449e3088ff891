/*
 * Reads the name of an active memory from the options and creates an XcfActiveMemoryPersonSensor
 * that watches it. The same name is reported as the only active memory to initialize, and no
 * subscribers are requested.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.sensors.data.PersonList;
import de.melvodex.airobots.bonsai.xcf.sensors.XcfActiveMemoryPersonSensor;

import java.util.Map;

/**
 * Configuration for {@link XcfActiveMemoryPersonSensor}.
 * 
 * The following options are available:
 * <ul>
 * <li><tt>{@value #OPTION_MEMORY_NAME}</tt>: name of memory to watch
 * </ul>
 */
public class ConfiguredXcfActiveMemoryPersonSensor extends
		ConfiguredXcfSensor<PersonList> {

	private String memoryName = "";
	public static final String OPTION_MEMORY_NAME = "memoryName";
	
	@Override
	public void parseOptions(Map<String, String> options)
			throws IllegalArgumentException {
		// Only the presence of the key is checked; its value is taken as is.
		if (! options.containsKey(OPTION_MEMORY_NAME)) {
			throw new IllegalArgumentException("Memory name missing with option " + OPTION_MEMORY_NAME);
		}
		memoryName = options.get(OPTION_MEMORY_NAME);
	}

	@Override
	public Sensor<PersonList> createInstance() {
		// parseOptions must have run first; otherwise the field's initial value is passed.
		return new XcfActiveMemoryPersonSensor(memoryName);
	}

	/**
	 * This requires an exact class match, so a subclass of the sensor class is not accepted.
	 */
	public static boolean isSuitableFor(CoreObjectFactory.SensorToConfigure sensor) {
		return sensor.getSensorClass().equals(
				XcfActiveMemoryPersonSensor.class);
	}

	@Override
	public String[] getSubscribersToInitialize() {
		return new String[] {};
	}

	@Override
	public String[] getActiveMemoriesToInitialize() {
		return new String[] { memoryName };
	}
}

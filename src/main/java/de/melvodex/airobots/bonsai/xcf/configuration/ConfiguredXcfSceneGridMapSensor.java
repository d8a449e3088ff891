/*
 * Reads the name of an active memory and creates an XcfSceneGridMapSensor that watches it. The
 * same name is reported as the only active memory to initialize, and no subscribers are requested.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.sensors.data.DynamicGridMapList;
import de.melvodex.airobots.bonsai.xcf.sensors.XcfSceneGridMapSensor;

import java.util.Map;

/**
 * Configuration for {@link XcfSceneGridMapSensor}.
 * 
 * The following options are available:
 * <ul>
 * <li><tt>{@value #OPTION_MEMORY_NAME}</tt>: name of memory to watch
 * </ul>
 */
public class ConfiguredXcfSceneGridMapSensor extends
		ConfiguredXcfSensor<DynamicGridMapList> {

	private String memoryName = "";
	public static final String OPTION_MEMORY_NAME = "memoryName";
	
	@Override
	public void parseOptions(Map<String, String> options)
			throws IllegalArgumentException {
		// Only the presence of the key is checked; its value is used as is.
		if (! options.containsKey(OPTION_MEMORY_NAME)) {
			throw new IllegalArgumentException("Memory name missing with option " + OPTION_MEMORY_NAME);
		}
		memoryName = options.get(OPTION_MEMORY_NAME);
	}

	@Override
	public Sensor<DynamicGridMapList> createInstance() {
		// parseOptions must run first; otherwise the field's initial value is passed.
		return new XcfSceneGridMapSensor(memoryName);
	}

	public static boolean isSuitableFor(CoreObjectFactory.SensorToConfigure sensor) {
		// An exact class match is required, so subclasses are rejected.
		return sensor.getSensorClass().equals(
				XcfSceneGridMapSensor.class);
	}

	@Override
	public String[] getSubscribersToInitialize() {
		return new String[] {};
	}

	@Override
	public String[] getActiveMemoriesToInitialize() {
		// This is the same name the sensor is created with, so the memory exists before the sensor
		// reads from it.
		return new String[] { memoryName };
	}

}

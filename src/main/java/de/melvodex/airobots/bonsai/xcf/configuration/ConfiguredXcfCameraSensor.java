/*
 * Creates an XcfCameraSensor for the configured publisher name, and accepts only requests for
 * exactly the XcfCameraSensor class.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.sensors.data.ImageData;
import de.melvodex.airobots.bonsai.xcf.sensors.XcfCameraSensor;

public class ConfiguredXcfCameraSensor extends ConfiguredXcfSensor<ImageData> {

	@Override
	public Sensor<ImageData> createInstance() {
		return new XcfCameraSensor(getPublisherName());
	}
	
	/**
	 * The data type class is not checked here, only the sensor class.
	 */
	public static boolean isSuitableFor(CoreObjectFactory.SensorToConfigure sensor) {
		return sensor.getSensorClass().equals(XcfCameraSensor.class);
	}
}

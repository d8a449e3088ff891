/*
 * Creates an XcfBinarySlamSensor for the publisher name held by the base configuration, and
 * accepts a request only when it names exactly that sensor class.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.xcf.sensors.XcfBinarySlamSensor;
import de.melvodex.airobots.btl.data.BinarySlamMapData;

public class ConfiguredXcfBinarySlamSensor extends
		ConfiguredXcfBtlPublisherSensor<BinarySlamMapData> {

	@Override
	public Sensor<BinarySlamMapData> createInstance() {
		return new XcfBinarySlamSensor(getPublisherName());
	}
	
	/**
	 * Unlike the generic publisher configuration, this checks only the sensor class and not the
	 * data type.
	 */
	public static boolean isSuitableFor(CoreObjectFactory.SensorToConfigure sensor) {
		return sensor.getSensorClass().equals(XcfBinarySlamSensor.class);
	}

}

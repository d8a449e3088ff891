/*
 * Generic configuration that creates an XcfBtlPublisherSensor for any data type T extending Type,
 * passing it the data type and publisher name that the base configuration holds.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.xcf.sensors.XcfBtlPublisherSensor;
import de.melvodex.airobots.btl.data.Type;

public class ConfiguredXcfBtlPublisherSensor<T extends Type> extends
		ConfiguredXcfSensor<T> {

	@Override
	public Sensor<T> createInstance() {
		return new XcfBtlPublisherSensor<T>(getDataType(),getPublisherName());
	}
	
	public static boolean isSuitableFor(CoreObjectFactory.SensorToConfigure sensor) {
		// Both conditions must hold. The sensor class must be exactly XcfBtlPublisherSensor, and
		// the data type must be Type or a subtype of it; an unrelated data class fails.
		if (sensor.getSensorClass().equals(XcfBtlPublisherSensor.class)
				&& Type.class.isAssignableFrom(sensor.getDataTypeClass())) {
			return true;
		}
		return false;
	}

}

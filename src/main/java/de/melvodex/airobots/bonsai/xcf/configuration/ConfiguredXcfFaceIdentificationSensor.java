/*
 * Configures an XcfFaceIdentificationSensor from three names: a result publisher, an activation
 * server and a control server. All three are required by parseOptions. The result publisher
 * becomes the single subscriber to initialize, and the two servers become the remote servers to
 * initialize. createInstance must come after parseOptions, since it passes the stored names.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.xcf.sensors.XcfFaceIdentificationSensor;
import de.melvodex.airobots.btl.data.FaceIdentificationList;

import java.util.Map;

public class ConfiguredXcfFaceIdentificationSensor
		extends
		ConfiguredXcfSensor<FaceIdentificationList> {

	public static final String OPTION_RESULT_PUBLISHER_NAME = "resultPublisher";
	public static final String OPTION_ACTIVATION_SERVER_NAME = "activationServer";
	public static final String OPTION_CONTROL_SERVER_NAME = "controlServer";
	
	/**
	 * Holds the value of the resultPublisher option and is used as the subscriber name.
	 */
	private String resultSubscriberName = "";
	private String activationServerName = "";
	private String controlServerName = "";
	
	@Override
	public Sensor<FaceIdentificationList> createInstance() {
		return new XcfFaceIdentificationSensor(resultSubscriberName, activationServerName, controlServerName);
	}
	
	public static boolean isSuitableFor(CoreObjectFactory.SensorToConfigure sensor) {
		// Accepts only the exact sensor class together with a data type that is
		// FaceIdentificationList or a subtype of it.
		if (sensor.getSensorClass().equals(
				XcfFaceIdentificationSensor.class)
				&& FaceIdentificationList.class.isAssignableFrom(sensor
						.getDataTypeClass())) {
			return true;
		}
		return false;
	}
	
	@Override
	public String[] getSubscribersToInitialize() {
		return new String[] { resultSubscriberName };
	}

	@Override
	public void parseOptions(Map<String, String> options)
			throws IllegalArgumentException {
		// The options are checked in a fixed order, and the first missing one is reported. Every
		// check runs before any field is assigned, so a failed parse leaves earlier values
		// unchanged.
		if (! options.containsKey(OPTION_ACTIVATION_SERVER_NAME)) {
			throw new IllegalArgumentException("Option '" + OPTION_ACTIVATION_SERVER_NAME + "' missing.");
		} 
		if (! options.containsKey(OPTION_CONTROL_SERVER_NAME)) {
			throw new IllegalArgumentException("Option '" + OPTION_CONTROL_SERVER_NAME + "' missing.");
		}
		if (! options.containsKey(OPTION_RESULT_PUBLISHER_NAME)) {
			throw new IllegalArgumentException("Option '" + OPTION_RESULT_PUBLISHER_NAME + "' missing.");
		}
		resultSubscriberName = options.get(OPTION_RESULT_PUBLISHER_NAME);
		activationServerName = options.get(OPTION_ACTIVATION_SERVER_NAME);
		controlServerName = options.get(OPTION_CONTROL_SERVER_NAME);
	}

	@Override
	public String[] getRemoteServersToInitialize() {
		// The order is activation server first, then control server, matching the parsed options.
		return new String[] { activationServerName, controlServerName };
	}
	

}

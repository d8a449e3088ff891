package de.melvodex.airobots.bonsai.core.configuration;

import java.io.IOException;
import java.net.URI;
import java.util.Set;

/**
 * Reads a configuration: the factories, sensors and actuators the
 * {@link de.melvodex.airobots.bonsai.core.BonsaiManager} offers. {@link #parseFile(URI)} runs
 * first; the getters then give what it read.
 */
public abstract class ConfigurationParser {

	/**
	 * Reads the configuration, replacing what an earlier call read.
	 *
	 * @param configurationUrl where the configuration is
	 * @throws IOException if it cannot be read
	 * @throws ParseException if its content is not a valid configuration
	 */
	public abstract void parseFile(URI configurationUrl) throws IOException, ParseException;

	/**
	 * @return the configured actuators
	 */
	public abstract Set<ConfiguredActuator> getConfiguredActuators();

	/**
	 * @return the configured factories
	 */
	public abstract Set<ConfiguredCoreObjectFactory> getConfiguredFactories();

	/**
	 * @return the configured sensors
	 */
	public abstract Set<ConfiguredSensor> getConfiguredSensors();

	/**
	 * Thrown when a configuration's content is not valid.
	 */
	public static class ParseException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * @param message what is wrong
		 */
		public ParseException(String message) {
			super(message);
		}

		/**
		 * @param message what is wrong
		 * @param cause the underlying error
		 */
		public ParseException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}

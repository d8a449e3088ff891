package de.melvodex.airobots.bonsai.xcf.configuration;

import java.util.Map;

/**
 * 
 * Base class for CoreObject configuration.
 *
 */
public abstract class ConfiguredXcfCoreObject {

	/**
	 * Starts empty until setKey is called.
	 */
	private String key = "";
	
	/**
	 * Reads the options for this object.
	 * 
	 * @param options The options.
	 * @throws IllegalArgumentException
	 *             Thrown if the options are not suitable for this desired
	 *             object.
	 */
	public abstract void parseOptions(Map<String,String> options) throws IllegalArgumentException;
	
	/**
	 * The names of the remote servers that shall be initialized for this
	 * object.
	 * 
	 * @return The names.
	 */
	public String[] getRemoteServersToInitialize() {
		// These defaults return empty arrays, never null, so callers can iterate without checks.
		// Subclasses override them to request resources.
		return new String[] { };
	}
	
	/**
	 * The names of the subscribers that shall be initialized for this object.
	 * 
	 * @return The names.
	 */
	public String[] getSubscribersToInitialize() {
		return new String[] { };
	}
	
	/**
	 * The names of the active memories that shall be initialized for this object.
	 * 
	 * @return The names.
	 */
	public String[] getActiveMemoriesToInitialize() {
		return new String[] { };
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	
}

package de.melvodex.airobots.bonsai.core;

/**
 * Gets the data a sensor delivers as it arrives.
 *
 * @param <T> the type of data the sensor delivers
 */
public interface SensorListener<T>
{
	/**
	 * Called with each new piece of data.
	 *
	 * @param data the new data
	 */
	void newDataAvailable(T data);
}

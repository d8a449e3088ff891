package de.melvodex.airobots.bonsai.core;

import java.io.IOException;

/**
 * A source of data of one type. Data can be read on demand or delivered to listeners as it
 * arrives.
 *
 * @param <T> the type of data the sensor delivers
 */
public interface Sensor<T> extends ManagedCoreObject
{
	/**
	 * Registers a listener that gets each new piece of data.
	 *
	 * @param listener the listener to add
	 */
	void addSensorListener(SensorListener<T> listener);

	/**
	 * Unregisters a listener.
	 *
	 * @param listener the listener to remove
	 */
	void removeSensorListener(SensorListener<T> listener);

	/**
	 * @return the class of the data this sensor delivers
	 */
	Class<T> getDataType();

	/**
	 * Reads the latest data, waiting until some is available.
	 *
	 * @return the data
	 * @throws IOException if reading fails
	 * @throws InterruptedException if interrupted while waiting
	 */
	T readLast() throws IOException, InterruptedException;

	/**
	 * Reads the latest data, waiting at most the given time.
	 *
	 * @param timeout the longest wait in milliseconds
	 * @return the data, or null if none came in time
	 * @throws IOException if reading fails
	 * @throws InterruptedException if interrupted while waiting
	 */
	T readLast(long timeout) throws IOException, InterruptedException;

	/**
	 * @return whether data is available to read
	 */
	boolean hasNext();
}

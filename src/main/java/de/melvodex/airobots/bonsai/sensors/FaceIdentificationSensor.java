package de.melvodex.airobots.bonsai.sensors;

import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.btl.data.FaceIdentificationList;

import java.io.IOException;

/**
 * A sensor for the faces a face identification recognises, which also controls the
 * identification: switching it on and off and learning new faces.
 */
public interface FaceIdentificationSensor extends Sensor<FaceIdentificationList>
{
	/**
	 * Switches the identification on.
	 *
	 * @throws IOException if communication fails
	 */
	void activate() throws IOException;

	/**
	 * Switches the identification off.
	 *
	 * @throws IOException if communication fails
	 */
	void deactivate() throws IOException;

	/**
	 * Tells the identification to expect two faces.
	 *
	 * @throws IOException if communication fails
	 */
	void twoFaces() throws IOException;

	/**
	 * Starts learning the face in view under the given id.
	 *
	 * @param id the id to learn the face under
	 * @throws IOException if communication fails
	 */
	void startLearning(int id) throws IOException;

	/**
	 * Stops learning.
	 *
	 * @throws IOException if communication fails
	 */
	void stopLearning() throws IOException;

	/**
	 * Resets the identification's internal state.
	 *
	 * @throws IOException if communication fails
	 */
	void reset() throws IOException;
}

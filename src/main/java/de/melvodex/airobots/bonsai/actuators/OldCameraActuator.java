package de.melvodex.airobots.bonsai.actuators;

import de.melvodex.airobots.bonsai.actuators.data.CameraPosition;
import de.melvodex.airobots.bonsai.core.Actuator;

import java.io.IOException;

import net.sf.xcf.MethodNotFoundException;
import net.sf.xcf.UserException;

/**
 * The camera actuator represents a pan tilt zoom camera. It allows to move
 * the camera into specified directions and with speed constraints, as well
 * as controlling the zooming.
 * 
 */

public interface OldCameraActuator extends Actuator
{
	/**
	 * @param tiltpos
	 *            tilt position to move to
	 * @param panpos
	 *            pan position to move to
	 * @throws IOException  if communication error occures  
	 */
	void setPos(double tiltpos, double panpos) throws IOException;

	/**
	 * @param zoompos
	 *            zoom position
	 * @throws IOException  if communication error occures
	 */
	void setZoom(double zoompos) throws IOException;

	/**
	 * @param panspeed
	 *            speed of panning
	 * @throws IOException  if communication error occures
	 */
	void setPanSpeed(double panspeed) throws IOException;

	/**
	 * @param tiltspeed
	 *            speed of tilting
	 * @throws IOException  if communication error occures
	 */
	void setTiltSpeed(double tiltspeed) throws IOException;

	/**
	 * @param zoomspeed
	 *            speed of zooming
	 * @throws IOException  if communication error occures
	 */
	void setZoomSpeed(double zoomspeed) throws IOException;

	/**
	 * @return zoom position
	 * @throws IOException  if communication error occures
	 */
	float getZoomPos() throws IOException;

	/**
     * Gets the current camera position
     * 
     * @return current camera pan/tilt/zoom position
	 * @throws IOException  if communication error occures
	 * @throws MethodNotFoundException  if method not found
	 * @throws UserException  if user exception occurs
     */
	CameraPosition getCameraPosition() throws IOException, MethodNotFoundException, UserException;
	
}

package de.melvodex.airobots.bonsai.actuators;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.sensors.data.PersonList;
import de.melvodex.airobots.btl.data.CameraPositionData;
import de.melvodex.airobots.btl.data.CameraTargetData;

import java.io.IOException;

/**
 * The camera actuator represents a pan tilt zoom camera. It allows to move
 * the camera into specified directions and with speed constraints, to target
 * specific points in the image, control the zooming as well as focusing the
 * camera on detected persons if such a sensor is accessible.
 * 
 */
public interface CameraActuator extends Actuator{
	
	/**
	 * Focuses the camera on a specific target.
	 * BECAREFUL: If the pos variable in target is not set to focus_pos,
	 * the focus values in target will be ignored.
	 * @param target the target to focus
	 * @throws IOException if communication error occures
	 */
	public void setTarget(CameraTargetData target) throws IOException;
	
	/**
	 * Gets the optimal camera height for the current task
	 * @return the optimal camera height
	 * @throws IOException if communication error occures
	 */
	long getCameraHeight() throws IOException;
	
	/**
	 * Moves the camera to the desired position.
	 * @param position CameraPositionData object containing the desired position
	 * @throws IOException if communication error occures
	 */
	public void setPosition(CameraPositionData position) throws IOException;
	
	/**
	 * Public enum which represents the transfer function that will be used
	 * to transform the object position into motor movements
	 */
	
	public enum CameraSpeed{
		/**
		 * Slowest setting: the best detection and tracking quality, but the camera may fall behind
		 * a moving person.
		 */
		SLOW,
		/**
		 * Middle setting, trading tracking quality against how closely the camera keeps up with a
		 * person.
		 */
		MEDIUM,
		/**
		 * Fastest setting: the camera keeps up best, but detection and tracking quality drop the
		 * most. Whichever value is chosen applies to every joint alike, not per joint.
		 */
		FAST
	};
	
	/**
	 * Used to set the camera speed. Careful: The quality of detection and
	 * tracking depends heavily on the camera speed. A fast speed will lead
	 * to low quality, and a slow speed will lead to high quality, but the
	 * camera might lag behind the person, so it is important to choose the
	 * tradeoff wisely.
	 * @param speed the camera speed (constant over all joints)
	 * @throws IOException if communication error occures
	 */
	public void setSpeed(CameraSpeed speed) throws IOException;
	
	/**
	 * Retrieves the current camera position.
	 * @return the current camera position
	 * @throws IOException if communication error occures
	 */
	public CameraPositionData getPosition() throws IOException;
	
	/**
	 * Focuses the camera towards a specific person
	 * @param personSensor the sensor to retrieve the persons from
	 * @param id which person to track (for later persons to focus,
	 * call unfocus first!)
	 * @throws IOException if communication error occures
	 */
	public void focus(Sensor<PersonList> personSensor, int id) throws IOException;
	
	/**
	 * ends the current focus
	 * @throws IOException
	 */
	public void unfocus() throws IOException;
	
	/**
	 * starts the camera sensor if it is a HeadWorldAlignment sensor,
	 * otherwise ignored
	 * @param personSensor the hwa sensor to start
	 * @throws IOException
	 */
	public void startCamAction(Sensor<PersonList> personSensor) throws IOException;
	
	/**
	 * stops the camera sensor if it is a HeadWorldAlignment sensor,
	 * otherwise ignored
	 * @throws IOException
	 */
	public void stopCamAction() throws IOException;
}

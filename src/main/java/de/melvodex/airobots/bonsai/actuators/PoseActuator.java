package de.melvodex.airobots.bonsai.actuators;

import de.melvodex.airobots.bonsai.core.Actuator;

import net.sf.xcf.UserException;

/**
 * The Pose actuator provides an abstract connection to all pose-related
 * actuators i.e. for actuators which control the part of the robot which
 * is responsible for orientation (head, eyes).
 * 
 */
public interface PoseActuator extends Actuator
{
	/**
	 * Points in the given direction.
     *
	 * @param x
	 *            direction x
	 * @param y
	 *            direction y
	 * @param z
	 *            direction z
	 * @throws UserException if user exception was received
	 */
	void pointAt(double x, double y, double z) throws UserException;
	
	/**
	 * Rotates in the given direction.
	 *
	 * @param x
	 *            direction x
	 * @param y
	 *            direction y
	 * @param z
	 *            direction z
	 * @throws UserException if user exception was received
	 */
	void lookAt(double x, double y, double z) throws UserException;
	
    /**
     * resets the pose to its base position
     */
    void resetToBase();
    
    /**
     * rotates the body to angle
     */
    void rotateBodyTo(double angle) throws UserException;
}

package de.melvodex.airobots.bonsai.actuators;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.util.helper.ArmStatus;
import de.melvodex.airobots.btl.data.KatanaGripperData;
import de.melvodex.airobots.btl.data.KatanaPoseData;
import de.melvodex.airobots.btl.data.PoseData;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Vector;

/**
 * The Pose actuator controls the arm and gripper of the robot.
 * 
 */
public interface PoseActuatorTobi extends Actuator
{
    /**
     * Moves one joint of the arm.
     *
     * @param jointNumber
     *            the number of the joint
     * @param degrees
     *            the number of degrees to move the joint
     * @throws IOException if an communications error occurred
     */
    void moveJoint(int jointNumber, double degrees) throws IOException;

    /**
     * Lists all joints of the arm.
     *
     * @return list of all joints
     * @throws IOException if an communications error occurred
     */
    LinkedList<Double> listJoints() throws IOException;

    /**
     * Moves the arm to the given endposition. The end position is defined via
     * the x-, y- and z-coordinate, as well as an option on how to align the
     * end effector (parameter phi).
     *
     * @param x
     *            the argument x for the end position
     * @param y
     *            the argument y for the end position
     * @param z
     *            the argument z for the end position
     * @param phi
     *            the angle, in which the end effector is rotated
     * @param angle0
     *            the angle of the first joint
     * @param angle1
     *            the angle of the second joint
     * @param angle2
     *            the angle of the third joint
     * @param angle3
     *            the angle of the fourth joint
     * @param angle4
     *            the angle of the fifth joint
     * @param angle5
     *            the angle of the sixth joint
     * @param speed
     *            the speed the arm has to move with
     * @param thresholds
     *            the interpolation threshold
     * @return if the end position could be reached
     */
    boolean goTo(double x,
                 double y,
                 double z,
                 double phi,
                 double angle0,
                 double angle1,
                 double angle2,
                 double angle3,
                 double angle4,
                 double angle5,
                 double speed,
                 double thresholds);

    /**
     * Lists all movements in the movement strategy file.
     *
     * @return the names of the movements as vector
     * @throws IOException  if communication error occures
     */
    Vector<String> listMovements() throws IOException;

    /**
     * Starts a movement given by the movementName. This one has to be defined
     * in the movement strategy.
     *
     * @param movementName
     *            the name of the movement
     * @throws IOException  if communication error occures
     */
    void setMovements(String movementName) throws IOException;

    /**
     * Opens the gripper.
     * @throws IOException if an communications error occurred
     */
    void openGripper() throws IOException;

    /**
     * Closes the gripper.
     * @throws IOException if an communications error occurred
     */
    void closeGripper() throws IOException;

    /**
     * opens the gripper once the touch sensors reach the given value
     * @param threshold the touch value which has to be reached before opening
     * @throws IOException
     */
    void openGripperWhenTouching(int threshold) throws IOException;
    
    /**
     * retrieves the KatanaGripperData
     * @return the KatanaGripperData
     * @throws IOException
     */
    KatanaGripperData getGipperSensorData() throws IOException;
    
    /**
     * Moves the arm to the new KatanaPoseData position
     * @param pose the new KatanaPoseData position
     * @return if the endposition could be reached
     * @throws IOException if an communications error occurred
     */
    boolean goTo(KatanaPoseData pose, boolean linear) throws IOException;
    
    /**
     * Executes the strategy defined by the PoseData Object
     * @param pose the PoseData defining the strategy and parameters,
     * i.e. endposition, parameter, etc.
     * @return the status of the arm
     * @throws IOException 
     */
    ArmStatus executeStrategy(PoseData pose) throws IOException;
    
    /**
     * Closes the gripper using the touch sensor data
     * @throws IOException if an communications error occurred
     */
    void closeGripperByForce() throws IOException;
}

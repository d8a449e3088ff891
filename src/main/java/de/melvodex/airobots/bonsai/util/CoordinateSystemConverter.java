package de.melvodex.airobots.bonsai.util;

import de.melvodex.airobots.btl.data.NavigationGoalData;
import de.melvodex.airobots.btl.data.PositionData;

/**
 * Converts coordinates given relative to the robot into world coordinates.
 */
public class CoordinateSystemConverter
{
	/**
	 * @param position the robot's pose in the world
	 * @param angle the direction relative to the robot's heading, in radians
	 * @param metres the distance from the robot, in metres
	 * @return the global goal that far away in direction yaw + angle, facing that way (tolerances 0)
	 */
	public static NavigationGoalData polar2NavigationGoalData(PositionData position, double angle, double metres)
	{
		double yaw = position.getYaw() + angle;
		return new NavigationGoalData("", position.getX() + metres * Math.cos(yaw),
				position.getY() + metres * Math.sin(yaw), yaw, NavigationGoalData.GoalType.GLOBAL);
	}
}

// Stand-in for the robot data types (de.melvodex.airobots.btl.data): a navigation goal.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * A pose to drive to, with the tolerances within which it counts as reached. Written as
 * {@code <GOAL generator="" x="" y="" yaw="" type="" coordinateTolerance="" yawTolerance=""/>}.
 */
public class NavigationGoalData extends Type
{
	private static final String TAG = "GOAL";

	/**
	 * The frame a goal is given in.
	 */
	public enum GoalType
	{
		/** World coordinates. */
		GLOBAL,
		/** Coordinates relative to the robot. */
		LOCAL
	}

	private String generator = "";
	private double x;
	private double y;
	private double yaw;
	private GoalType type = GoalType.GLOBAL;
	private double coordinateTolerance;
	private double yawTolerance;

	/**
	 * Creates a global goal at (0, 0, 0) with tolerances 0.
	 */
	public NavigationGoalData()
	{
	}

	/**
	 * Creates a goal with tolerances 0.
	 *
	 * @param generator name of who made the goal
	 * @param x x in metres
	 * @param y y in metres
	 * @param yaw heading in radians
	 * @param type the frame of the goal
	 */
	public NavigationGoalData(String generator, double x, double y, double yaw, GoalType type)
	{
		this.generator = generator;
		this.x = x;
		this.y = y;
		this.yaw = yaw;
		this.type = type;
	}

	/**
	 * @return the base tag, i.e. the tag of the root element
	 */
	public static String getBaseTag()
	{
		return TAG;
	}

	/**
	 * Reads the goal written in an element into the given goal.
	 *
	 * @param e the element
	 * @param goal the goal to fill
	 * @throws ParsingException if an attribute is missing or malformed
	 */
	public static void fromElement(Element e, NavigationGoalData goal) throws ParsingException
	{
		read(e, goal);
	}

	/**
	 * @return x in metres
	 */
	public double getX()
	{
		return x;
	}

	/**
	 * @return y in metres
	 */
	public double getY()
	{
		return y;
	}

	/**
	 * @return heading in radians
	 */
	public double getYaw()
	{
		return yaw;
	}

	/**
	 * @return the frame of the goal
	 */
	public GoalType getType()
	{
		return type;
	}

	/**
	 * @return how far, in metres, the robot may stop from (x, y)
	 */
	public double getCoordinateTolerance()
	{
		return coordinateTolerance;
	}

	/**
	 * @param coordinateTolerance how far, in metres, the robot may stop from (x, y)
	 */
	public void setCoordinateTolerance(double coordinateTolerance)
	{
		this.coordinateTolerance = coordinateTolerance;
	}

	/**
	 * @return how far, in radians, the robot's heading may differ from yaw
	 */
	public double getYawTolerance()
	{
		return yawTolerance;
	}

	/**
	 * @param yawTolerance how far, in radians, the robot's heading may differ from yaw
	 */
	public void setYawTolerance(double yawTolerance)
	{
		this.yawTolerance = yawTolerance;
	}

	@Override
	public void fillInto(Element e)
	{
		write(e, "generator", generator);
		write(e, "x", x);
		write(e, "y", y);
		write(e, "yaw", yaw);
		write(e, "type", type);
		write(e, "coordinateTolerance", coordinateTolerance);
		write(e, "yawTolerance", yawTolerance);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		generator = readString(e, "generator");
		x = readDouble(e, "x");
		y = readDouble(e, "y");
		yaw = readDouble(e, "yaw");
		type = readEnum(e, "type", GoalType.class);
		coordinateTolerance = readDouble(e, "coordinateTolerance");
		yawTolerance = readDouble(e, "yawTolerance");
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

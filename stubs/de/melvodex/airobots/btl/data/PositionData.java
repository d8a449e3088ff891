// Stand-in for the robot data types (de.melvodex.airobots.btl.data): the robot's pose in the world.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * The robot's pose in world coordinates. Written as {@code <POSITION x="" y="" yaw=""/>}.
 */
public class PositionData extends Type
{
	private static final String TAG = "POSITION";

	private double x;
	private double y;
	private double yaw;

	/**
	 * Creates the pose (0, 0, 0).
	 */
	public PositionData()
	{
	}

	/**
	 * @param x x in metres
	 * @param y y in metres
	 * @param yaw heading in radians
	 */
	public PositionData(double x, double y, double yaw)
	{
		this.x = x;
		this.y = y;
		this.yaw = yaw;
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

	@Override
	public void fillInto(Element e)
	{
		write(e, "x", x);
		write(e, "y", y);
		write(e, "yaw", yaw);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		x = readDouble(e, "x");
		y = readDouble(e, "y");
		yaw = readDouble(e, "yaw");
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

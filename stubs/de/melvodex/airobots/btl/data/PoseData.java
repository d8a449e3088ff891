// Stand-in for the robot data types (de.melvodex.airobots.btl.data): a point in space.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * A point in space, in the frame and unit of the device it is sent to or read from. Written as
 * {@code <POSE x="" y="" z=""/>}.
 */
public class PoseData extends Type
{
	private static final String TAG = "POSE";

	private double x;
	private double y;
	private double z;

	/**
	 * Creates the point (0, 0, 0).
	 */
	public PoseData()
	{
	}

	/**
	 * @return x
	 */
	public double getX()
	{
		return x;
	}

	/**
	 * @param x the new x
	 */
	public void setX(double x)
	{
		this.x = x;
	}

	/**
	 * @return y
	 */
	public double getY()
	{
		return y;
	}

	/**
	 * @param y the new y
	 */
	public void setY(double y)
	{
		this.y = y;
	}

	/**
	 * @return z
	 */
	public double getZ()
	{
		return z;
	}

	/**
	 * @param z the new z
	 */
	public void setZ(double z)
	{
		this.z = z;
	}

	@Override
	public void fillInto(Element e)
	{
		write(e, "x", x);
		write(e, "y", y);
		write(e, "z", z);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		x = readDouble(e, "x");
		y = readDouble(e, "y");
		z = readDouble(e, "z");
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

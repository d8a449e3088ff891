// Stand-in for the robot data types (de.melvodex.airobots.btl.data): the robot's current speed.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * The robot's current speed. Written as {@code <SPEED translational="" rotational=""/>}.
 */
public class SpeedData extends Type
{
	private static final String TAG = "SPEED";

	private double translational;
	private double rotational;

	/**
	 * Creates standstill.
	 */
	public SpeedData()
	{
	}

	/**
	 * @param translational forward speed in metres per second
	 * @param rotational turning speed in radians per second
	 */
	public SpeedData(double translational, double rotational)
	{
		this.translational = translational;
		this.rotational = rotational;
	}

	/**
	 * @return forward speed in metres per second
	 */
	public double getTranslational()
	{
		return translational;
	}

	/**
	 * @return turning speed in radians per second
	 */
	public double getRotational()
	{
		return rotational;
	}

	@Override
	public void fillInto(Element e)
	{
		write(e, "translational", translational);
		write(e, "rotational", rotational);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		translational = readDouble(e, "translational");
		rotational = readDouble(e, "rotational");
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

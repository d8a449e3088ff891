// Stand-in for the robot data types (de.melvodex.airobots.btl.data): a person seen by the robot.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * A person relative to the robot: id, distance and angle. Written as
 * {@code <PERSON id="" distance="" angle=""/>}.
 */
public class PersonData extends Type
{
	private static final String TAG = "PERSON";

	private int id;
	private double distance;
	private double angle;

	/**
	 * Creates a person with id 0 at distance 0 and angle 0.
	 */
	public PersonData()
	{
	}

	/**
	 * @param id the person's id
	 * @param distance distance from the robot in millimetres
	 * @param angle direction from the robot in radians
	 */
	public PersonData(int id, double distance, double angle)
	{
		this.id = id;
		this.distance = distance;
		this.angle = angle;
	}

	/**
	 * @return the person's id
	 */
	public int getId()
	{
		return id;
	}

	/**
	 * @return distance from the robot in millimetres
	 */
	public double getDistance()
	{
		return distance;
	}

	/**
	 * @return direction from the robot in radians
	 */
	public double getAngle()
	{
		return angle;
	}

	@Override
	public void fillInto(Element e)
	{
		write(e, "id", id);
		write(e, "distance", distance);
		write(e, "angle", angle);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		id = readInt(e, "id");
		distance = readDouble(e, "distance");
		angle = readDouble(e, "angle");
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

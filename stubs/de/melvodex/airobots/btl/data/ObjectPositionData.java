// Stand-in for the robot data types (de.melvodex.airobots.btl.data): a named object in the scene.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * A named object and its position in world coordinates (metres). Written as
 * {@code <OBJECT name="" x="" y="" z=""/>}.
 */
public class ObjectPositionData extends Type
{
	private static final String TAG = "OBJECT";

	private String name = "";
	private double x;
	private double y;
	private double z;

	/**
	 * Creates an unnamed object at (0, 0, 0).
	 */
	public ObjectPositionData()
	{
	}

	/**
	 * @param name the object's name
	 * @param x x in metres
	 * @param y y in metres
	 * @param z z in metres
	 */
	public ObjectPositionData(String name, double x, double y, double z)
	{
		this.name = name;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * @return the base tag, i.e. the tag of the root element
	 */
	public static String getBaseTag()
	{
		return TAG;
	}

	/**
	 * Reads the object written in an element into the given object.
	 *
	 * @param e the element
	 * @param obj the object to fill
	 * @throws ParsingException if an attribute is missing or malformed
	 */
	public static void fromElement(Element e, ObjectPositionData obj) throws ParsingException
	{
		read(e, obj);
	}

	/**
	 * @return the object's name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return x in metres
	 */
	public double getX()
	{
		return x;
	}

	/**
	 * @param x the new x in metres
	 */
	public void setX(double x)
	{
		this.x = x;
	}

	/**
	 * @return y in metres
	 */
	public double getY()
	{
		return y;
	}

	/**
	 * @param y the new y in metres
	 */
	public void setY(double y)
	{
		this.y = y;
	}

	/**
	 * @return z in metres
	 */
	public double getZ()
	{
		return z;
	}

	/**
	 * @param z the new z in metres
	 */
	public void setZ(double z)
	{
		this.z = z;
	}

	@Override
	public void fillInto(Element e)
	{
		write(e, "name", name);
		write(e, "x", x);
		write(e, "y", y);
		write(e, "z", z);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		name = readString(e, "name");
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

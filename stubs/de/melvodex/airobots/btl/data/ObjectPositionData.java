// Stand-in for the robot data types (de.melvodex.airobots.btl.data): a named object in the scene.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * A named object and its position in world coordinates (metres). Written as
 * {@code <OBJECT name="" x="" y="" z=""/>}.
 */
public class ObjectPositionData extends PoseData
{
	private static final String TAG = "OBJECT";

	private String name = "";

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
		setX(x);
		setY(y);
		setZ(z);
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

	@Override
	public void fillInto(Element e)
	{
		write(e, "name", name);
		super.fillInto(e);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		name = readString(e, "name");
		super.readFrom(e);
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

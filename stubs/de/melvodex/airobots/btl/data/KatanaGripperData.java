// Stand-in for the robot data types (de.melvodex.airobots.btl.data): the gripper's touch sensor values.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;

/**
 * The values of the gripper's touch sensors; 0 means no touch, more means more force. Written as
 * {@code <GRIPPER>} holding one {@code <TOUCH value=""/>} per sensor.
 */
public class KatanaGripperData extends Type
{
	private static final String TAG = "GRIPPER";
	private static final String TOUCH_TAG = "TOUCH";

	private int[] touchValues = new int[0];

	/**
	 * Creates a value without sensors.
	 */
	public KatanaGripperData()
	{
	}

	/**
	 * @param touchValues one value per touch sensor
	 */
	public KatanaGripperData(int[] touchValues)
	{
		this.touchValues = touchValues;
	}

	/**
	 * @return one value per touch sensor
	 */
	public int[] getTouchValues()
	{
		return touchValues;
	}

	@Override
	public void fillInto(Element e)
	{
		for (int value : touchValues)
		{
			Element touch = new Element(TOUCH_TAG);
			write(touch, "value", value);
			e.appendChild(touch);
		}
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		Elements touches = e.getChildElements(TOUCH_TAG);
		touchValues = new int[touches.size()];
		for (int i = 0; i < touches.size(); i++)
		{
			touchValues[i] = readInt(touches.get(i), "value");
		}
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

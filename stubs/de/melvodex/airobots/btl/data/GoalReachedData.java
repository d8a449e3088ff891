// Stand-in for the robot data types (de.melvodex.airobots.btl.data): whether the navigation goal is reached.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * The navigation's answer whether its goal is reached. Written as
 * {@code <GOALREACHED reached="true|false"/>}.
 */
public class GoalReachedData extends Type
{
	private static final String TAG = "GOALREACHED";

	private boolean reached;

	/**
	 * Creates a "not reached" answer.
	 */
	public GoalReachedData()
	{
	}

	/**
	 * @param reached whether the goal is reached
	 */
	public GoalReachedData(boolean reached)
	{
		this.reached = reached;
	}

	/**
	 * Reads the answer written in an element into the given value.
	 *
	 * @param e the element
	 * @param data the value to fill
	 * @throws ParsingException if the attribute is missing
	 */
	public static void fromElement(Element e, GoalReachedData data) throws ParsingException
	{
		read(e, data);
	}

	/**
	 * @return whether the goal is reached
	 */
	public boolean isReached()
	{
		return reached;
	}

	@Override
	public void fillInto(Element e)
	{
		write(e, "reached", reached);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		reached = Boolean.parseBoolean(readString(e, "reached"));
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

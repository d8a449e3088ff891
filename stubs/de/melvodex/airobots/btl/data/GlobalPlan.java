// Stand-in for the robot data types (de.melvodex.airobots.btl.data): the global planner's path.
package de.melvodex.airobots.btl.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;

/**
 * The path of the global planner as waypoints in order. Written as {@code <PLAN>} holding one
 * {@code <GOAL .../>} per waypoint.
 */
public class GlobalPlan extends Type implements Iterable<NavigationGoalData>
{
	private static final String TAG = "PLAN";

	private List<NavigationGoalData> waypoints = new ArrayList<NavigationGoalData>();

	/**
	 * Creates an empty plan.
	 */
	public GlobalPlan()
	{
	}

	/**
	 * Appends a waypoint.
	 *
	 * @param waypoint the next waypoint
	 */
	public void add(NavigationGoalData waypoint)
	{
		waypoints.add(waypoint);
	}

	/**
	 * @return the number of waypoints
	 */
	public int size()
	{
		return waypoints.size();
	}

	/**
	 * @return the waypoints in order
	 */
	@Override
	public Iterator<NavigationGoalData> iterator()
	{
		return waypoints.iterator();
	}

	@Override
	public void fillInto(Element e)
	{
		for (NavigationGoalData waypoint : waypoints)
		{
			Element child = new Element(NavigationGoalData.getBaseTag());
			waypoint.fillInto(child);
			e.appendChild(child);
		}
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		Elements children = e.getChildElements(NavigationGoalData.getBaseTag());
		for (int i = 0; i < children.size(); i++)
		{
			NavigationGoalData waypoint = new NavigationGoalData();
			NavigationGoalData.fromElement(children.get(i), waypoint);
			waypoints.add(waypoint);
		}
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

// Stand-in for the robot data types (de.melvodex.airobots.btl.data): a new state of the global planner.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * The state the global planner has changed to. Written as {@code <PLANNERSTATE state=""/>}.
 */
public class GlobalPlannerStateChange extends Type
{
	private static final String TAG = "PLANNERSTATE";

	/**
	 * The planner's states.
	 */
	public enum State
	{
		/** Planning towards a goal. */
		PLANNING,
		/** The goal is reached. */
		REACHED,
		/** No path to the goal was found. */
		FAILED
	}

	private State state = State.PLANNING;

	/**
	 * Creates the state PLANNING.
	 */
	public GlobalPlannerStateChange()
	{
	}

	/**
	 * @param state the new state
	 */
	public GlobalPlannerStateChange(State state)
	{
		this.state = state;
	}

	/**
	 * @return the new state
	 */
	public State getState()
	{
		return state;
	}

	@Override
	public void fillInto(Element e)
	{
		write(e, "state", state);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		state = readEnum(e, "state", State.class);
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

package de.melvodex.airobots.bonsai.util.helper;

/**
 * The outcome of an arm's grasp strategy: which of its steps were achieved.
 */
public class ArmStatus
{
	private boolean approachPositionReached;
	private boolean liftPositionReached;
	private boolean graspingObject;
	private boolean carryPositionReached;

	/**
	 * @param approachPositionReached whether the arm reached the approach position
	 * @param liftPositionReached whether the arm reached the lift position
	 * @param graspingObject whether the gripper holds the object
	 * @param carryPositionReached whether the arm reached the carry position
	 */
	public ArmStatus(boolean approachPositionReached, boolean liftPositionReached,
			boolean graspingObject, boolean carryPositionReached)
	{
		this.approachPositionReached = approachPositionReached;
		this.liftPositionReached = liftPositionReached;
		this.graspingObject = graspingObject;
		this.carryPositionReached = carryPositionReached;
	}

	/**
	 * @return whether the arm reached the approach position
	 */
	public boolean isApproachPositionReached()
	{
		return approachPositionReached;
	}

	/**
	 * @return whether the arm reached the lift position
	 */
	public boolean isLiftPositionReached()
	{
		return liftPositionReached;
	}

	/**
	 * @return whether the gripper holds the object
	 */
	public boolean isGraspingObject()
	{
		return graspingObject;
	}

	/**
	 * @return whether the arm reached the carry position
	 */
	public boolean isCarryPositionReached()
	{
		return carryPositionReached;
	}
}

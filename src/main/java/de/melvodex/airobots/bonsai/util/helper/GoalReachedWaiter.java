package de.melvodex.airobots.bonsai.util.helper;

import de.melvodex.airobots.bonsai.actuators.NavigationActuator;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.core.SensorListener;
import de.melvodex.airobots.btl.data.GlobalPlannerStateChange;
import de.melvodex.airobots.btl.data.NavigationGoalData;
import de.melvodex.airobots.btl.data.PositionData;
import de.melvodex.airobots.btl.data.SpeedData;

import org.apache.log4j.Logger;

/**
 * Waits until the robot reaches a navigation goal its caller has set, fails or runs out of time.
 * It only waits: it does not set the goal. While waiting it listens to the robot's position, speed
 * and planner state and checks them once per poll period.
 */
public class GoalReachedWaiter {
	/**
	 * The outcome of waiting for a goal.
	 */
	public enum ReachStatus {
		/** The position is within the goal's tolerances. */
		REACHED,
		/** The planner reported failure, or the robot stood still for too many polls. */
		FAILED,
		/** Neither happened in time. */
		TIMEOUT
	}

	private Logger logger = Logger.getLogger(getClass());

	private Sensor<PositionData> positionSensor;
	private Sensor<SpeedData> speedSensor;
	private Sensor<GlobalPlannerStateChange> plannerStateSensor;
	private long pollPeriodMs;
	private int maxStandingPolls;

	// Guards the latest values received while waiting.
	private Object lock = new Object();
	private PositionData position;
	private SpeedData speed;
	private boolean plannerFailed;

	private SensorListener<PositionData> positionListener = new SensorListener<PositionData>() {
		public void newDataAvailable(PositionData data) {
			synchronized (lock) {
				position = data;
			}
		}
	};
	private SensorListener<SpeedData> speedListener = new SensorListener<SpeedData>() {
		public void newDataAvailable(SpeedData data) {
			synchronized (lock) {
				speed = data;
			}
		}
	};
	private SensorListener<GlobalPlannerStateChange> plannerStateListener = new SensorListener<GlobalPlannerStateChange>() {
		public void newDataAvailable(GlobalPlannerStateChange data) {
			synchronized (lock) {
				plannerFailed |= data.getState() == GlobalPlannerStateChange.State.FAILED;
			}
		}
	};

	/**
	 * @param positionSensor the robot's position
	 * @param speedSensor the robot's speed
	 * @param plannerStateSensor the global planner's state changes
	 * @param navigationActuator where the caller sets the goals; not used by the waiter
	 * @param pollPeriodMs how often, in ms, position, speed and planner state are checked
	 * @param maxStandingPolls after how many polls in a row with the robot standing still it counts
	 *            as stuck
	 */
	public GoalReachedWaiter(Sensor<PositionData> positionSensor, Sensor<SpeedData> speedSensor,
			Sensor<GlobalPlannerStateChange> plannerStateSensor, NavigationActuator navigationActuator,
			long pollPeriodMs, int maxStandingPolls) {
		this.positionSensor = positionSensor;
		this.speedSensor = speedSensor;
		this.plannerStateSensor = plannerStateSensor;
		this.pollPeriodMs = pollPeriodMs;
		this.maxStandingPolls = maxStandingPolls;
	}

	/**
	 * Waits until the robot's position is within the goal's tolerances, the planner reports
	 * failure, the robot stands still for too many polls, or the time is up. Only data received
	 * after this call starts counts; the caller has set the goal before.
	 *
	 * @param goal the goal to reach
	 * @param timeoutMs the longest wait in ms
	 * @return REACHED, FAILED or TIMEOUT
	 * @throws InterruptedException if interrupted while waiting
	 */
	public ReachStatus waitForReachingGoal(NavigationGoalData goal, long timeoutMs)
			throws InterruptedException {
		synchronized (lock) {
			position = null;
			speed = null;
			plannerFailed = false;
		}
		positionSensor.addSensorListener(positionListener);
		speedSensor.addSensorListener(speedListener);
		plannerStateSensor.addSensorListener(plannerStateListener);
		try {
			long deadline = System.currentTimeMillis() + timeoutMs;
			int standingPolls = 0;
			while (true) {
				synchronized (lock) {
					if (position != null && isWithinTolerances(position, goal)) {
						return ReachStatus.REACHED;
					}
					if (plannerFailed) {
						logger.debug("planner failed");
						return ReachStatus.FAILED;
					}
					standingPolls = speed != null && speed.getTranslational() == 0
							&& speed.getRotational() == 0 ? standingPolls + 1 : 0;
					if (standingPolls >= maxStandingPolls) {
						logger.debug("robot stands still");
						return ReachStatus.FAILED;
					}
				}
				long remaining = deadline - System.currentTimeMillis();
				if (remaining <= 0) {
					return ReachStatus.TIMEOUT;
				}
				Thread.sleep(Math.min(pollPeriodMs, remaining));
			}
		} finally {
			positionSensor.removeSensorListener(positionListener);
			speedSensor.removeSensorListener(speedListener);
			plannerStateSensor.removeSensorListener(plannerStateListener);
		}
	}

	private static boolean isWithinTolerances(PositionData position, NavigationGoalData goal) {
		double yawDifference = Math.atan2(Math.sin(position.getYaw() - goal.getYaw()),
				Math.cos(position.getYaw() - goal.getYaw()));
		return Math.hypot(position.getX() - goal.getX(), position.getY() - goal.getY()) <= goal.getCoordinateTolerance()
				&& Math.abs(yawDifference) <= goal.getYawTolerance();
	}
}

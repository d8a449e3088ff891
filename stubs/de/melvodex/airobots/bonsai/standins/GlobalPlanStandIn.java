// Stand-in for the global planner: publishes as "GlobalPlan" a straight plan from the robot to Sunflower's goal.
package de.melvodex.airobots.bonsai.standins;

import de.melvodex.airobots.btl.data.GlobalPlan;
import de.melvodex.airobots.btl.data.NavigationGoalData;
import de.melvodex.airobots.btl.data.PositionData;

import java.util.Timer;
import java.util.TimerTask;

import net.sf.xcf.InitializeException;
import net.sf.xcf.Publisher;
import net.sf.xcf.XcfManager;
import net.sf.xcf.transport.XOPData;

import org.apache.log4j.Logger;

/**
 * Publishes, every {@value #PERIOD_MS} ms, a plan of {@value #WAYPOINTS} evenly spaced waypoints on
 * the straight line from the robot's pose to the navigation goal; an empty plan while there is no
 * goal.
 */
public class GlobalPlanStandIn {

	/** The published name. */
	public static final String NAME = "GlobalPlan";

	private static final long PERIOD_MS = 500;
	private static final int WAYPOINTS = 5;

	private Logger logger = Logger.getLogger(getClass());

	private final SlamMapStandIn slam;
	private final SunflowerStandIn navigation;

	/**
	 * @param slam gives the robot's pose
	 * @param navigation gives the goal
	 */
	public GlobalPlanStandIn(SlamMapStandIn slam, SunflowerStandIn navigation) {
		this.slam = slam;
		this.navigation = navigation;
	}

	/**
	 * Serves the name and starts publishing in a daemon timer.
	 *
	 * @param xcf the manager to serve the name with
	 * @throws InitializeException if the name is already served
	 */
	public void start(XcfManager xcf) throws InitializeException {
		final Publisher publisher = xcf.createPublisher(NAME);
		new Timer(NAME, true).scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				publisher.send(new XOPData(plan().toDocument()));
			}
		}, 0, PERIOD_MS);
		logger.info("Publishing " + NAME);
	}

	private GlobalPlan plan() {
		GlobalPlan plan = new GlobalPlan();
		NavigationGoalData goal;
		try {
			goal = navigation.getGoal();
		} catch (IllegalStateException noGoal) {
			return plan;
		}
		PositionData pose = slam.getPose();
		for (int i = 0; i < WAYPOINTS; i++) {
			double f = (double) i / (WAYPOINTS - 1);
			double x = pose.getX() + f * (goal.getX() - pose.getX());
			double y = pose.getY() + f * (goal.getY() - pose.getY());
			plan.add(new NavigationGoalData(NAME, x, y, goal.getYaw(), NavigationGoalData.GoalType.GLOBAL));
		}
		return plan;
	}
}

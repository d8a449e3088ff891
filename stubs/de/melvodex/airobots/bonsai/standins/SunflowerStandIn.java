// Stand-in for the navigation server "Sunflower": keeps one goal and answers XcfNavigationActuator's requests.
package de.melvodex.airobots.bonsai.standins;

import de.melvodex.airobots.btl.data.GoalReachedData;
import de.melvodex.airobots.btl.data.NavigationGoalData;
import de.melvodex.airobots.btl.data.PositionData;

import net.sf.xcf.InitializeException;
import net.sf.xcf.Server;
import net.sf.xcf.XcfManager;
import net.sf.xcf.transport.XOPData;

import org.apache.log4j.Logger;

/**
 * Serves setGoal, getGoal, goalReached and manualStop. It starts with a goal in the room; a goal
 * is reached when the robot of the SLAM stand-in is within the goal's coordinate tolerance;
 * manualStop drops the goal, after which getGoal fails.
 */
public class SunflowerStandIn {

	/** The served name. */
	public static final String NAME = "Sunflower";

	private Logger logger = Logger.getLogger(getClass());

	private final SlamMapStandIn slam;
	private final Object goalLock = new Object();
	private NavigationGoalData goal = new NavigationGoalData(NAME, 2.5, -1.5, 0, NavigationGoalData.GoalType.GLOBAL);

	/**
	 * @param slam gives the robot's pose
	 */
	public SunflowerStandIn(SlamMapStandIn slam) {
		this.slam = slam;
		goal.setCoordinateTolerance(0.3);
	}

	/**
	 * Serves the name.
	 *
	 * @param xcf the manager to serve the name with
	 * @throws InitializeException if the name is already served
	 */
	public void start(XcfManager xcf) throws InitializeException {
		Server server = xcf.createServer(NAME);
		server.registerMethod("setGoal", request -> {
			NavigationGoalData newGoal = new NavigationGoalData();
			NavigationGoalData.fromElement(request.getDocument().getRootElement(), newGoal);
			logger.info("New goal " + newGoal);
			synchronized (goalLock) {
				goal = newGoal;
			}
			return null;
		});
		server.registerMethod("getGoal", request -> new XOPData(getGoal().toDocument()));
		server.registerMethod("goalReached", request -> {
			NavigationGoalData current = getGoal();
			PositionData pose = slam.getPose();
			double distance = Math.hypot(current.getX() - pose.getX(), current.getY() - pose.getY());
			return new XOPData(new GoalReachedData(distance <= current.getCoordinateTolerance()).toDocument());
		});
		server.registerMethod("manualStop", request -> {
			synchronized (goalLock) {
				goal = null;
			}
			return null;
		});
		logger.info("Serving " + NAME);
	}

	/**
	 * @return the current goal
	 * @throws IllegalStateException if there is none (after manualStop)
	 */
	public NavigationGoalData getGoal() {
		synchronized (goalLock) {
			if (goal == null) {
				throw new IllegalStateException("No goal");
			}
			return goal;
		}
	}
}

package de.melvodex.airobots.bonsai.strategies.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.melvodex.airobots.bonsai.actuators.NavigationActuator;
import de.melvodex.airobots.bonsai.core.BonsaiManager;
import de.melvodex.airobots.bonsai.util.helper.GoalReachedWaiter;
import de.melvodex.airobots.bonsai.util.helper.GoalReachedWaiter.ReachStatus;
import de.melvodex.airobots.btl.data.GlobalPlannerStateChange;
import de.melvodex.airobots.btl.data.NavigationGoalData;
import de.melvodex.airobots.btl.data.PersonData;
import de.melvodex.airobots.btl.data.PositionData;
import de.melvodex.airobots.btl.data.SpeedData;
import de.melvodex.airobots.btl.data.Type;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.Publisher;
import net.sf.xcf.Server;
import net.sf.xcf.XcfManager;
import net.sf.xcf.transport.XOPData;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Following a person, and waiting for a goal, with the sensors and actuators created by key from
 * follow-test.xml and served here through the XCF stand-in: persons in an active memory, position,
 * speed and planner state published, a navigation and a speech server recording what they get.
 */
public class SimpleFollowStrategyTest {

	private static final BonsaiManager MANAGER = BonsaiManager.getInstance();
	private static final double TOLERANCE = 0.5;
	private static final double YAW_TOLERANCE = 0.9424777960769379;

	private static ActiveMemory persons;
	private static Publisher position;
	private static Publisher speed;
	private static Publisher plannerState;
	/** The goals the navigation server got, and the texts the speech server got. */
	private static final List<NavigationGoalData> goals = new ArrayList<NavigationGoalData>();
	private static final List<String> said = new ArrayList<String>();
	/** What the robot does on each new goal; by default it is there at once. */
	private static Consumer<NavigationGoalData> onGoal;

	@BeforeClass
	public static void serveAndConfigure() throws Exception {
		XcfManager xcf = XcfManager.createXcfManager();
		persons = xcf.serveActiveMemory("follow.persons");
		position = xcf.createPublisher("follow.position");
		speed = xcf.createPublisher("follow.speed");
		plannerState = xcf.createPublisher("follow.plannerState");
		Server navigation = xcf.createServer("follow.navigation");
		navigation.registerMethod("setGoal", request -> {
			NavigationGoalData goal = Type.fromDocument(request.getDocument(), NavigationGoalData.class);
			goals.add(goal);
			onGoal.accept(goal);
			return new XOPData();
		});
		Server speech = xcf.createServer("follow.speech");
		speech.registerMethod("say", request -> {
			said.add(request.getDocument().getRootElement().getValue());
			return new XOPData();
		});
		MANAGER.configure(new File(SimpleFollowStrategyTest.class.getResource("follow-test.xml").toURI()).getPath());
	}

	private static void publish(Publisher publisher, Type data) {
		publisher.send(new XOPData(data.toDocument()));
	}

	/** Publishes from another thread 200 ms later, when a waiter started meanwhile listens. */
	private static void publishLater(Publisher publisher, Type data) {
		new Thread(() -> {
			try {
				Thread.sleep(200);
				publish(publisher, data);
			} catch (InterruptedException e) {
				// not published
			}
		}).start();
	}

	private static XOPData addPerson(int id, double distanceMm, double angle) throws Exception {
		return persons.insert(new XOPData(new PersonData(id, distanceMm, angle).toDocument()));
	}

	/** Moves a stored person (the document insert returned). */
	private static void movePerson(XOPData stored, double distanceMm, double angle) throws Exception {
		stored.getDocument().getRootElement().getAttribute("distance").setValue(Double.toString(distanceMm));
		stored.getDocument().getRootElement().getAttribute("angle").setValue(Double.toString(angle));
		persons.replace(stored);
	}

	private static void assertGoal(double x, double y, double yaw, NavigationGoalData goal) {
		assertEquals(x, goal.getX(), 1e-9);
		assertEquals(y, goal.getY(), 1e-9);
		assertEquals(yaw, goal.getYaw(), 1e-9);
		assertEquals(NavigationGoalData.GoalType.GLOBAL, goal.getType());
		assertEquals(TOLERANCE, goal.getCoordinateTolerance(), 0);
		assertEquals(YAW_TOLERANCE, goal.getYawTolerance(), 0);
	}

	@Test
	public void waiterAnswersReachedFailedOrTimeout() throws Exception {
		GoalReachedWaiter waiter = new GoalReachedWaiter(
				MANAGER.createSensor("PositionSensor", PositionData.class),
				MANAGER.createSensor("SpeedSensor", SpeedData.class),
				MANAGER.createSensor("GlobalPlannerStateChangeSensor", GlobalPlannerStateChange.class),
				MANAGER.createActuator("NavigationActuator", NavigationActuator.class), 20, 5);
		NavigationGoalData goal = new NavigationGoalData("test", 1, 2, 3, NavigationGoalData.GoalType.GLOBAL);
		goal.setCoordinateTolerance(TOLERANCE);
		goal.setYawTolerance(YAW_TOLERANCE);

		// Within the tolerances (yaw across +-pi).
		publishLater(position, new PositionData(1.3, 2.3, -3));
		assertEquals(ReachStatus.REACHED, waiter.waitForReachingGoal(goal, 2000));

		publishLater(plannerState, new GlobalPlannerStateChange(GlobalPlannerStateChange.State.FAILED));
		assertEquals(ReachStatus.FAILED, waiter.waitForReachingGoal(goal, 2000));
		// Standing still for 5 polls.
		publishLater(speed, new SpeedData(0, 0));
		assertEquals(ReachStatus.FAILED, waiter.waitForReachingGoal(goal, 2000));

		// Too far off.
		publishLater(position, new PositionData(1.4, 2.4, 3));
		long start = System.currentTimeMillis();
		assertEquals(ReachStatus.TIMEOUT, waiter.waitForReachingGoal(goal, 300));
		assertTrue(System.currentTimeMillis() - start >= 300);
	}

	@Test
	public void followsNearestTurnsSearchesAndFollowsAGivenId() throws Exception {
		onGoal = g -> publish(position, new PositionData(g.getX(), g.getY(), g.getYaw()));
		goals.clear();
		FollowStrategy strategy = new SimpleFollowStrategy();
		strategy.init();

		// Nobody within 3 m: no goal.
		addPerson(7, 3200, 0);
		strategy.execute();
		assertEquals(0, goals.size());

		// The nearest person within 3 m: a goal 1 m short of them.
		XOPData followed = addPerson(5, 2500, 0.5);
		addPerson(6, 2800, -0.3);
		publish(position, new PositionData(1, 2, 0.2));
		strategy.execute();
		double firstX = 1 + 1.5 * Math.cos(0.7);
		double firstY = 2 + 1.5 * Math.sin(0.7);
		assertGoal(firstX, firstY, 0.7, goals.get(0));

		movePerson(followed, 2000, 0);
		publish(position, new PositionData(6, 2, 0));
		strategy.execute();
		assertGoal(7, 2, 0, goals.get(1));

		// Closer than 1 m: turns on the spot.
		movePerson(followed, 800, -0.4);
		publish(position, new PositionData(6, 2, 0));
		strategy.execute();
		assertGoal(6, 2, -0.4, goals.get(2));

		// Lost: drives once to the last known position nearest to the robot, not the latest, and
		// waits until the robot is there.
		onGoal = g -> publishLater(position, new PositionData(g.getX(), g.getY(), g.getYaw()));
		persons.remove(followed);
		publish(position, new PositionData(2, 2, 0));
		strategy.execute();
		assertTrue(said.contains("Oh, please wait."));
		assertEquals(4, goals.size());
		assertGoal(firstX, firstY, 0.7, goals.get(goals.size() - 1));

		// A given id is followed though another person is nearer.
		addPerson(8, 1500, 0.2);
		publish(position, new PositionData(0, 0, 0));
		int before = goals.size();
		strategy.execute(6);
		assertEquals(before + 1, goals.size());
		assertGoal(1.8 * Math.cos(-0.3), 1.8 * Math.sin(-0.3), -0.3, goals.get(before));
	}
}

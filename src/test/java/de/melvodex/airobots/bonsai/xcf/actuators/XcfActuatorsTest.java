/*
 * Checks what each XCF actuator sends. Each test serves the methods or memory it needs under test
 * names, creates the actuator by key through the shared BonsaiManager, drives it, and compares the
 * recorded traffic in order. Server calls are recorded by RecordedCalls.answer into calls as the
 * method name, a space and the request XML, with nothing after the space when the request carries
 * no document. Memory events are recorded by memory into changes as the event type and the
 * document XML. The expected strings therefore fix the order of calls and the exact XML, including
 * attribute order and number format such as 1500.0 for an int passed in.
 */
package de.melvodex.airobots.bonsai.xcf.actuators;

import static de.melvodex.airobots.bonsai.xcf.RecordedCalls.answer;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.melvodex.airobots.bonsai.actuators.CameraActuator;
import de.melvodex.airobots.bonsai.actuators.EnterArenaAndLocalizeActuator;
import de.melvodex.airobots.bonsai.actuators.HwaActuator;
import de.melvodex.airobots.bonsai.actuators.IcewingChainSwitchActuator;
import de.melvodex.airobots.bonsai.actuators.PoseActuatorTobi;
import de.melvodex.airobots.bonsai.actuators.SceneActuator;
import de.melvodex.airobots.bonsai.actuators.SpeechActuator;
import de.melvodex.airobots.bonsai.actuators.StateVisualizerActuator;
import de.melvodex.airobots.bonsai.core.BonsaiManager;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.sensors.data.PersonList;
import de.melvodex.airobots.bonsai.util.helper.ArmStatus;
import de.melvodex.airobots.btl.data.CameraPositionData;
import de.melvodex.airobots.btl.data.CameraTargetData;
import de.melvodex.airobots.btl.data.DynamicGridMapData;
import de.melvodex.airobots.btl.data.KatanaPoseData;
import de.melvodex.airobots.btl.data.ObjectPositionData;
import de.melvodex.airobots.btl.data.PersonData;
import de.melvodex.airobots.btl.data.PoseData;
import de.melvodex.airobots.btl.data.Type;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.Server;
import net.sf.xcf.XcfManager;
import net.sf.xcf.transport.XOPData;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the XCF actuators, each created by key from actuators-test.xml through the
 * XcfFactory and used against a server or memory served here through the XCF stand-in.
 */
public class XcfActuatorsTest {

	/**
	 * All tests share one manager, configured once before any test runs, so each test only creates
	 * sensors and actuators under keys from actuators-test.xml.
	 */
	private static final BonsaiManager MANAGER = BonsaiManager.getInstance();

	/** How XOM writes the memory's id attribute: namespace declaration first, id last. */
	private static final String DBXML = " xmlns:dbxml=\"http://www.sleepycat.com/2002/dbxml\"";

	/**
	 * JUnit makes a new instance for every test method, so each test gets its own XcfManager and
	 * empty calls and changes lists.
	 */
	private final XcfManager xcf = XcfManager.createXcfManager();

	/** The calls the served methods got, each as "method request". */
	private final List<String> calls = new ArrayList<String>();

	/** The changes of the served memories, each as "action document". */
	private final List<String> changes = new ArrayList<String>();

	/**
	 * The file is found next to this class on the classpath and turned into a file path, which
	 * configure expects.
	 */
	@BeforeClass
	public static void configure() throws Exception {
		MANAGER.configure(new File(XcfActuatorsTest.class.getResource("actuators-test.xml").toURI()).getPath());
	}

	/** Serves a memory whose changes are recorded in {@link #changes}. */
	private ActiveMemory memory(String name) throws Exception {
		// Recorded documents carry the id the memory assigned, which is why the expected strings
		// contain DBXML and a dbxml:id.
		ActiveMemory memory = xcf.serveActiveMemory(name);
		memory.addListener(event -> changes.add(event.getType() + " "
				+ event.getData().getDocument().getRootElement().toXML()));
		return memory;
	}

	@Test
	public void cameraSendsTargetSpeedAndFocusedPersonAndReadsPositionAndHeight() throws Exception {
		Server server = xcf.createServer("test.ptz");
		for (String method : new String[] { "setTarget", "setSpeed", "focus", "unfocus" }) {
			answer(server, method, "<ok/>", calls);
		}
		answer(server, "getPosition", "<CAMERAPOSITION pan=\"0.5\" tilt=\"0.25\" zoom=\"2\"/>", calls);
		answer(server, "getCameraHeight", "<CAMERAHEIGHT height=\"1200\"/>", calls);
		// The persons memory is served under the name the sensor reads, and the insert below gives
		// the sensor person 7 to focus on.
		ActiveMemory memory = xcf.serveActiveMemory("test.ptz.persons");
		Sensor<PersonList> persons = MANAGER.createSensor("persons", PersonList.class);
		CameraActuator camera = MANAGER.createActuator("camera", CameraActuator.class);
		memory.insert(new XOPData(new PersonData(7, 1500, 0.25).toDocument()));

		camera.setTarget(new CameraTargetData(3, 4, CameraTargetData.Pos.FOCUS_POS, 0.5));
		camera.setSpeed(CameraActuator.CameraSpeed.FAST);
		CameraPositionData position = camera.getPosition();
		assertEquals(1200, camera.getCameraHeight());
		// No sensor here is a HeadWorldAlignment one: ignored, nothing sent.
		camera.startCamAction(persons);
		// Person 7 is in the sensor's list, so focus sends his PersonData. The failed focus on
		// person 8 adds nothing to calls.
		camera.focus(persons, 7);
		// A person the sensor does not hold fails before anything is sent.
		assertThrows(IOException.class, () -> camera.focus(persons, 8));
		camera.unfocus();
		camera.stopCamAction();
		// startCamAction and stopCamAction leave no entry, and getPosition and getCameraHeight
		// send no document, so nothing follows their space.
		assertEquals(asList("setTarget <CAMERATARGET x=\"3\" y=\"4\" pos=\"FOCUS_POS\" focus=\"0.5\" />",
				"setSpeed <CAMERASPEED speed=\"FAST\" />", "getPosition ", "getCameraHeight ",
				"focus <PERSON id=\"7\" distance=\"1500.0\" angle=\"0.25\" />", "unfocus "), calls);
		// Only tilt and zoom of the parsed answer are checked; pan is not.
		assertEquals(0.25, position.getTilt(), 0);
		assertEquals(2, position.getZoom(), 0);
	}

	@Test
	public void arenaLocalizationIsTriggeredAndAwaited() throws Exception {
		Server server = xcf.createServer("test.arena");
		answer(server, "enterArenaAndLocalize", "<ok/>", calls);
		answer(server, "waitUntilLocalizationFinished", "<ok/>", calls);
		EnterArenaAndLocalizeActuator arena = MANAGER.createActuator("arena", EnterArenaAndLocalizeActuator.class);

		// The two overloads both call enterArenaAndLocalize: one sends a timeout, the other an
		// area given by two corners. Every number is written as a double, so 30 becomes "30.0".
		arena.enterArenaAndLocalize(30);
		arena.enterArenaAndLocalize(0, 0.5, 4, 3);
		arena.waitUntilLocalizationFinished();
		assertEquals(asList("enterArenaAndLocalize <ARENA timeout=\"30.0\" />",
				"enterArenaAndLocalize <ARENA x1=\"0.0\" y1=\"0.5\" x2=\"4.0\" y2=\"3.0\" />",
				"waitUntilLocalizationFinished "), calls);
	}

	@Test
	public void hwaStartsAndStopsOnItsServerAndFocusesThroughTheSceneMemory() throws Exception {
		Server server = xcf.createServer("test.hwa");
		answer(server, "startCamAction", "<ok/>", calls);
		answer(server, "stopCamAction", "<ok/>", calls);
		memory("test.hwa.scene");
		HwaActuator hwa = MANAGER.createActuator("hwa", HwaActuator.class);

		hwa.startCamAction();
		// Tracing the changes: the first focus inserts person 7 (id 1); the second removes 7 and
		// inserts 8 (id 2); unfocus removes 8. The memory therefore holds at most one focused
		// person at a time, and the start and stop calls alone go to the server.
		hwa.focus(new PersonData(7, 1500, 0.25));
		hwa.focus(new PersonData(8, 900, 0.5));
		hwa.unfocus();
		hwa.stopCamAction();
		assertEquals(asList("startCamAction ", "stopCamAction "), calls);
		String first = "<PERSON" + DBXML + " id=\"7\" distance=\"1500.0\" angle=\"0.25\" dbxml:id=\"1\" />";
		String second = "<PERSON" + DBXML + " id=\"8\" distance=\"900.0\" angle=\"0.5\" dbxml:id=\"2\" />";
		assertEquals(asList("INSERT " + first, "REMOVE " + first, "INSERT " + second, "REMOVE " + second), changes);
	}

	@Test
	public void chainIsActivatedAndDeactivated() throws Exception {
		Server server = xcf.createServer("test.chain");
		answer(server, "activateChain", "<ok/>", calls);
		answer(server, "deactivateChain", "<ok/>", calls);
		IcewingChainSwitchActuator chain = MANAGER.createActuator("chain", IcewingChainSwitchActuator.class);

		chain.activateChain();
		chain.deactivateChain();
		assertEquals(asList("activateChain ", "deactivateChain "), calls);
	}

	@Test
	public void armGraspsMovesAndGripsAndAFailedGoToIsFalse() throws Exception {
		Server server = xcf.createServer("test.arm");
		answer(server, "executeStrategy", "<ARMSTATUS approach=\"true\" lift=\"true\" grasp=\"false\" carry=\"false\"/>", calls);
		answer(server, "goToPose", "<RESULT reached=\"true\"/>", calls);
		answer(server, "closeGripperByForce", "<ok/>", calls);
		answer(server, "openGripperWhenTouching", "<ok/>", calls);
		// This goTo handler records the request and then throws. The actuator's goTo is then
		// expected to return false rather than pass the exception on.
		server.registerMethod("goTo", request -> {
			calls.add("goTo " + request.getDocument().getRootElement().toXML());
			throw new IllegalStateException("arm stuck");
		});
		PoseActuatorTobi arm = MANAGER.createActuator("arm", PoseActuatorTobi.class);

		PoseData object = new PoseData();
		object.setX(0.5);
		// The ARMSTATUS answer is parsed into an ArmStatus: approach and lift true, grasp and
		// carry false, as the last two assertions check.
		ArmStatus status = arm.executeStrategy(object);
		KatanaPoseData pose = new KatanaPoseData();
		pose.setZ(0.25);
		pose.setPhi(1);
		assertTrue(arm.goTo(pose, true));
		arm.closeGripperByForce();
		arm.openGripperWhenTouching(0);
		// The twelve arguments map in order to x, y, z, phi, angle0 to angle5, speed and
		// thresholds. For example, the tenth argument, 5, becomes angle5="5.0" and the last, 7,
		// becomes thresholds="7.0".
		assertFalse(arm.goTo(1, 2, 3, 4, 0, 0, 0, 0, 0, 5, 6, 7));
		// The touch threshold is written as the int "0", unlike the double-valued attributes
		// around it.
		assertEquals(asList("executeStrategy <POSE x=\"0.5\" y=\"0.0\" z=\"0.0\" />",
				"goToPose <KATANAPOSE x=\"0.0\" y=\"0.0\" z=\"0.25\" phi=\"1.0\" psi=\"0.0\" theta=\"0.0\" linear=\"true\" />",
				"closeGripperByForce ", "openGripperWhenTouching <TOUCH threshold=\"0\" />",
				"goTo <GOTO x=\"1.0\" y=\"2.0\" z=\"3.0\" phi=\"4.0\" angle0=\"0.0\" angle1=\"0.0\" angle2=\"0.0\""
						+ " angle3=\"0.0\" angle4=\"0.0\" angle5=\"5.0\" speed=\"6.0\" thresholds=\"7.0\" />"), calls);
		assertTrue(status.isApproachPositionReached() && status.isLiftPositionReached());
		assertFalse(status.isGraspingObject() || status.isCarryPositionReached());
	}

	@Test
	public void sceneKeepsObjectsAndGridMapsByTheirMemoryId() throws Exception {
		ActiveMemory memory = memory("test.scene");
		SceneActuator scene = MANAGER.createActuator("scene", SceneActuator.class);

		// The cup is inserted with id 1, and updateObject replaces that same id with x set to 5.
		// The grid map comes second and gets id 2, which its replace and remove reuse.
		ObjectPositionData cup = new ObjectPositionData("cup", 1, 2, 3);
		scene.addObject(cup);
		cup.setX(5);
		scene.updateObject(cup);
		DynamicGridMapData map = new DynamicGridMapData("grid", 2, 1);
		map.setGridMap(new float[] { 0.5f, 1 });
		scene.addGridMap(map);
		map.setGridMap(new float[] { 0.25f, 0 });
		scene.updateGridMap(map);
		// The attachment, named after the map's uri "grid" and looked up through the map's source
		// document, holds the values of the update, not those first added.
		assertArrayEquals(new float[] { 0.25f, 0 },
				memory.getAttachment(new XOPData(map.getSourceDocument())).getAttachment("grid").getAsFloatArray(), 0);
		scene.removeGridMap(map);
		// A value never added has no memory id to update.
		assertThrows(Type.NoSourceDocumentException.class, () -> scene.updateObject(new ObjectPositionData("plate", 0, 0, 0)));
		String grid = "<GRIDMAP" + DBXML + " uri=\"grid\" width=\"2\" height=\"1\" dbxml:id=\"2\" />";
		assertEquals(asList("INSERT <OBJECT" + DBXML + " name=\"cup\" x=\"1.0\" y=\"2.0\" z=\"3.0\" dbxml:id=\"1\" />",
				"REPLACE <OBJECT" + DBXML + " name=\"cup\" x=\"5.0\" y=\"2.0\" z=\"3.0\" dbxml:id=\"1\" />",
				"INSERT " + grid, "REPLACE " + grid, "REMOVE " + grid), changes);
	}

	@Test
	public void speechSaysBlockingAndInTheGivenVoice() throws Exception {
		Server server = xcf.createServer("test.speech");
		answer(server, "say", "<ok/>", calls);
		answer(server, "sayAccentuated", "<ok/>", calls);
		SpeechActuator speech = MANAGER.createActuator("speech", SpeechActuator.class);

		// The blocking flag is written as an attribute and the text as the element's content.
		// sayAccentuated sends blocking="false" along with the voice.
		speech.say("I think I have lost you!", true);
		speech.sayAccentuated("Hello", "anna");
		assertEquals(asList("say <SPEECH blocking=\"true\">I think I have lost you!</SPEECH>",
				"sayAccentuated <SPEECH blocking=\"false\" voice=\"anna\">Hello</SPEECH>"), calls);
		// Before its server is served, a call fails as the interface declares.
		SpeechActuator unserved = MANAGER.createActuator("unservedSpeech", SpeechActuator.class);
		assertThrows(IOException.class, () -> unserved.say("Hello", true));
	}

	@Test
	public void stateVisualizerIsConfiguredAndSetsAState() throws Exception {
		Server server = xcf.createServer("test.states");
		answer(server, "configure", "<ok/>", calls);
		answer(server, "setState", "<ok/>", calls);
		StateVisualizerActuator states = MANAGER.createActuator("stateVisualizer", StateVisualizerActuator.class);

		// LinkedHashSet keeps insertion order, so the STATE elements come out as search and then
		// follow, matching the expected string; a HashSet would give no fixed order.
		states.configure("follow.svg", new LinkedHashSet<String>(asList("search", "follow")));
		states.setState("follow");
		assertEquals(asList("configure <STATES document=\"follow.svg\"><STATE name=\"search\" /><STATE name=\"follow\" /></STATES>",
				"setState <STATE name=\"follow\" />"), calls);
	}
}

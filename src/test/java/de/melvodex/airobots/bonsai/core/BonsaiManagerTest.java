/*
 * Checks that each sensor and actuator BonsaiManager builds by key uses the right protocol.
 * Actuators send requests to servers made on an XcfManager, and `answer` both replies and records
 * each request, so the test can compare the recorded XML with what is expected. Sensors read
 * documents that are published, or inserted into an active memory. The manager is a singleton,
 * configured once from bonsai-test.xml before any test runs. Each test then serves the "test."
 * names its key reaches, creates the sensor or actuator, and checks the result.
 */
package de.melvodex.airobots.bonsai.core;

import static de.melvodex.airobots.bonsai.xcf.RecordedCalls.answer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.melvodex.airobots.bonsai.actuators.NavigationActuator;
import de.melvodex.airobots.bonsai.actuators.OldCameraActuator;
import de.melvodex.airobots.bonsai.actuators.PoseActuator;
import de.melvodex.airobots.bonsai.actuators.SwissRangerControl;
import de.melvodex.airobots.bonsai.actuators.data.CameraPosition;
import de.melvodex.airobots.bonsai.core.BonsaiManager.ConfigurationException;
import de.melvodex.airobots.bonsai.sensors.FaceIdentificationSensor;
import de.melvodex.airobots.bonsai.sensors.data.DynamicGridMapList;
import de.melvodex.airobots.bonsai.sensors.data.ImageData;
import de.melvodex.airobots.bonsai.sensors.data.ObjectPositionList;
import de.melvodex.airobots.bonsai.sensors.data.PersonList;
import de.melvodex.airobots.bonsai.sensors.data.PlaneType;
import de.melvodex.airobots.bonsai.util.DataConverter;
import de.melvodex.airobots.btl.data.BinarySlamMapData;
import de.melvodex.airobots.btl.data.DynamicGridMapData;
import de.melvodex.airobots.btl.data.FaceIdentificationList;
import de.melvodex.airobots.btl.data.NavigationGoalData;
import de.melvodex.airobots.btl.data.ObjectPositionData;
import de.melvodex.airobots.btl.data.PersonData;
import de.melvodex.airobots.btl.data.PoseData;
import de.melvodex.airobots.btl.data.PositionData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.Publisher;
import net.sf.xcf.Server;
import net.sf.xcf.XcfManager;
import net.sf.xcf.transport.Attachment;
import net.sf.xcf.transport.XOPData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * The jobs of the sensors and actuators, each created by key from bonsai-test.xml through the
 * XcfFactory and used against names served here through the XCF stand-in.
 */
public class BonsaiManagerTest {

	/**
	 * One shared manager: the configuration loaded in `configure` holds for every test method, and
	 * each `createActuator` or `createSensor` call builds from it anew.
	 */
	private static final BonsaiManager MANAGER = BonsaiManager.getInstance();

	/**
	 * JUnit makes a new test instance per method, so each test gets its own XcfManager and an
	 * empty `calls` list.
	 */
	private final XcfManager xcf = XcfManager.createXcfManager();

	/** The calls the served methods got, each as "method request". */
	private final List<String> calls = new ArrayList<String>();

	@BeforeClass
	public static void configure() throws Exception {
		// Going through `toURI` and `File` yields a plain file-system path, with escaped
		// characters such as spaces decoded, which is the String form `configure` takes.
		MANAGER.configure(new File(BonsaiManagerTest.class.getResource("bonsai-test.xml").toURI()).getPath());
	}

	// ---- actuators

	@Test
	public void navigationSetsGoalAndAsksIfReached() throws Exception {
		Server server = xcf.createServer("test.navigation");
		answer(server, "setGoal", "<ok/>", calls);
		answer(server, "goalReached", "<GOALREACHED reached=\"true\"/>", calls);
		NavigationActuator navigation = MANAGER.createActuator("navigation", NavigationActuator.class);

		navigation.setGoal(new NavigationGoalData("test", 1, 2, 0.5, NavigationGoalData.GoalType.GLOBAL));
		assertTrue(navigation.isGoalReached().isReached());
		// The int arguments 1 and 2 come out as "1.0" and "2.0", unset tolerances as "0.0", and
		// `isGoalReached` sends an empty request, recorded as "goalReached " with only the
		// trailing space.
		assertEquals(Arrays.asList("setGoal <GOAL generator=\"test\" x=\"1.0\" y=\"2.0\" yaw=\"0.5\" type=\"GLOBAL\""
				+ " coordinateTolerance=\"0.0\" yawTolerance=\"0.0\" />", "goalReached "), calls);
	}

	@Test
	public void headPoseLooksAt() throws Exception {
		answer(xcf.createServer("test.headPose"), "setParametrizedPose", "<done/>", calls);
		PoseActuator head = MANAGER.createActuator("headPose", PoseActuator.class);

		head.lookAt(1, 2, 3);
		// Only one call is expected: lookAt becomes a single named pose with its three coordinates
		// inside a motionTask.
		assertEquals(Arrays.asList("setParametrizedPose <motionTask><pose name=\"lookAt\" x=\"1.0\" y=\"2.0\" z=\"3.0\" /></motionTask>"),
				calls);
	}

	@Test
	public void oldCameraMovesAndReadsPanAndTiltTheRightWayRound() throws Exception {
		Server server = xcf.createServer("test.oldCamera");
		answer(server, "vSetPos", "<ok/>", calls);
		answer(server, "vGetPos", "<CAMPOSITION pan=\"0.3\" tilt=\"0.4\"/>", calls);
		answer(server, "fGetZoomPos", "<ZOOMPOS zoomPos=\"2\"/>", calls);
		OldCameraActuator camera = MANAGER.createActuator("oldCamera", OldCameraActuator.class);

		camera.setPos(0.2, 0.1);
		// `setPos(0.2, 0.1)` sends pan 0.1 and tilt 0.2, so the first argument becomes tilt and
		// the second pan.
		assertEquals("vSetPos <CAMPOSITION pan=\"0.1\" tilt=\"0.2\" />", calls.get(0));
		// a tilt above pi turns the other way round
		camera.setPos(4, 0.1);
		// A tilt of 4 is above pi and is sent as 4 - 2*pi, about -2.28. The expected string is
		// built from the same double expression so that it matches Double.toString exactly.
		assertEquals("vSetPos <CAMPOSITION pan=\"0.1\" tilt=\"" + (4 - 2 * Math.PI) + "\" />", calls.get(1));
		CameraPosition position = camera.getCameraPosition();
		assertEquals(0.3, position.getPanpos(), 0);
		assertEquals(0.4, position.getTiltpos(), 0);
		// The position combines two answers: pan and tilt from vGetPos and zoom 2 from
		// fGetZoomPos.
		assertEquals(2, position.getZoompos(), 0);
	}

	@Test
	public void swissRangerActivatesAndReadsRawPosition() throws Exception {
		Server server = xcf.createServer("test.swissRanger");
		answer(server, "activate", "<ok/>", calls);
		answer(server, "getRawPosition", "<POSE x=\"0.5\" y=\"0.25\" z=\"2.0\"/>", calls);
		SwissRangerControl ranger = MANAGER.createActuator("swissRanger", SwissRangerControl.class);

		ranger.activateVirtualLaser();
		PoseData pose = ranger.getRawPosition(3, 4, 2, 5);
		// Unlike the double coordinates elsewhere, the four int arguments are sent as integers: x
		// 3, y 4, radius 2, frames 5.
		assertEquals(Arrays.asList("activate <activate />",
				"getRawPosition <getRawPosition x=\"3\" y=\"4\" radius=\"2\" frames=\"5\" />"), calls);
		assertEquals(0.25, pose.getY(), 0);
		assertEquals(2.0, pose.getZ(), 0);
	}

	// ---- sensors

	@Test
	public void personsComeFromTheMemory() throws Exception {
		ActiveMemory memory = xcf.serveActiveMemory("test.persons");
		Sensor<PersonList> persons = MANAGER.createSensor("persons", PersonList.class);

		memory.insert(new XOPData(new PersonData(7, 1500, 0.25).toDocument()));
		// `readLast()` takes no timeout here; the person inserted just before is already visible
		// through the memory. Its distance 1500 is read back by id 7.
		assertEquals(1500, persons.readLast().getPersonById(7).getDistance(), 0);
	}

	@Test
	public void publisherGivesTypedData() throws Exception {
		Publisher publisher = xcf.createPublisher("test.position");
		Sensor<PositionData> position = MANAGER.createSensor("position", PositionData.class);

		publisher.send(new XOPData(new PositionData(1, 2, 0.5).toDocument()));
		// The sensor is created before the send so it is already listening. `readLast(1000)` then
		// waits at most that long for the document.
		PositionData read = position.readLast(1000);
		assertEquals(2, read.getY(), 0);
		assertEquals(0.5, read.getYaw(), 0);
	}

	@Test
	public void binarySlamMapGivesMapAndPoseToTwoSensors() throws Exception {
		Publisher publisher = xcf.createPublisher("test.slam");
		Sensor<BinarySlamMapData> map = MANAGER.createSensor("slam", BinarySlamMapData.class);
		// The same key "slam" yields two sensors, and the class asked for picks the conversion:
		// the map for one, the pose for the other.
		Sensor<PositionData> pose = MANAGER.createSensor("slam", PositionData.class);

		XOPData data = new XOPData(new BinarySlamMapData(1, 2, 0, "map", 2, 1, 0.5, 0, 0).toDocument());
		// The attachment name "map" matches the name given in the document. The two floats are
		// turned into bytes here and decoded back by the sensor.
		data.addAttachment("map", new Attachment(DataConverter.toByteArray(new float[] { 0.25f, 1 })));
		publisher.send(data);
		// Each sensor is a new instance with its own queue, so each reads the one map.
		assertArrayEquals(new float[] { 0.25f, 1 }, map.readLast(1000).getSlamMap(), 0);
		assertEquals(2, pose.readLast(1000).getY(), 0);
	}

	@Test
	public void cameraGivesImages() throws Exception {
		Publisher publisher = xcf.createPublisher("test.camera");
		Sensor<ImageData> camera = MANAGER.createSensor("camera", ImageData.class);

		// The fully qualified name is needed because the sensors' ImageData is imported. "gray"
		// must come out as PlaneType.GRAY8, with the two attached bytes as the pixel data.
		XOPData data = new XOPData(new de.melvodex.airobots.btl.data.ImageData("image", 2, 1, "gray").toDocument());
		data.addAttachment("image", new Attachment(new byte[] { 3, 4 }));
		publisher.send(data);
		ImageData image = camera.readLast(1000);
		assertEquals(PlaneType.GRAY8, image.getPlaneType());
		assertArrayEquals(new byte[] { 3, 4 }, image.getData());
	}

	@Test
	public void faceIdentificationGivesResultsAndReachesItsServers() throws Exception {
		Publisher results = xcf.createPublisher("test.faces");
		Server activation = xcf.createServer("test.faces.activation");
		answer(activation, "activate", "<ok/>", calls);
		answer(activation, "deactivate", "<ok/>", calls);
		Server control = xcf.createServer("test.faces.control");
		answer(control, "startLearning", "<ok/>", calls);
		answer(control, "reset", "<ok/>", calls);
		// The cast works because the factory builds this key as a FaceIdentificationSensor, which
		// also reaches the activation and control servers.
		FaceIdentificationSensor faces = (FaceIdentificationSensor) MANAGER.createSensor("faces",
				FaceIdentificationList.class);

		faces.activate();
		faces.startLearning(7);
		faces.reset();
		faces.deactivate();
		// Activate and deactivate go to the activation server, startLearning and reset to the
		// control server. The id travels as the text of an ID element, and reset sends an empty
		// request.
		assertEquals(Arrays.asList("activate <activate />", "startLearning <ID>7</ID>", "reset ",
				"deactivate <deactivate />"), calls);
		FaceIdentificationList sent = new FaceIdentificationList();
		sent.add(new FaceIdentificationList.Face(7, 0.75));
		results.send(new XOPData(sent.toDocument()));
		FaceIdentificationList.Face face = faces.readLast(1000).iterator().next();
		assertEquals(7, face.getId());
		assertEquals(0.75, face.getConfidence(), 0);
	}

	@Test
	public void sceneGridMapsComeFromTheMemoryWithTheirCells() throws Exception {
		ActiveMemory memory = xcf.serveActiveMemory("test.gridMaps");
		Sensor<DynamicGridMapList> maps = MANAGER.createSensor("gridMaps", DynamicGridMapList.class);

		XOPData data = new XOPData(new DynamicGridMapData("grid", 2, 1).toDocument());
		data.addAttachment("grid", new Attachment(DataConverter.toByteArray(new float[] { 0.5f, 1 })));
		memory.insert(data);
		// The memory gives a list of grid maps, and the first one carries the two floats from its
		// "grid" attachment.
		assertArrayEquals(new float[] { 0.5f, 1 }, maps.readLast().get(0).getGridMap(), 0);
	}

	@Test
	public void sceneObjectsComeFromTheMemory() throws Exception {
		ActiveMemory memory = xcf.serveActiveMemory("test.objects");
		Sensor<ObjectPositionList> objects = MANAGER.createSensor("objects", ObjectPositionList.class);

		memory.insert(new XOPData(new ObjectPositionData("cup", 1, 2, 3).toDocument()));
		ObjectPositionData cup = objects.readLast().get(0);
		assertEquals("cup", cup.getName());
		assertEquals(3, cup.getZ(), 0);
	}

	// ---- errors

	@Test
	public void unknownKeyMissingOptionAndWrongTypeSayWhich() {
		// Each message must quote the key in single quotes. A missing option names the option,
		// here memoryName. A wrong type names both the configured class and the requested one.
		assertFailsSaying(() -> MANAGER.createActuator("unknown", NavigationActuator.class), "'unknown'");
		assertFailsSaying(() -> MANAGER.createSensor("noMemoryName", PersonList.class), "'noMemoryName'", "memoryName");
		assertFailsSaying(() -> MANAGER.createSensor("position", PersonList.class), "'position'",
				PositionData.class.getName(), PersonList.class.getName());
	}

	private static void assertFailsSaying(ThrowingRunnable creation, String... parts) {
		// The message is passed to assertTrue so that a failing check shows the whole text. Every
		// given part must occur in it, in any order.
		String message = assertThrows(ConfigurationException.class, creation).getMessage();
		for (String part : parts) {
			assertTrue(message, message.contains(part));
		}
	}
}

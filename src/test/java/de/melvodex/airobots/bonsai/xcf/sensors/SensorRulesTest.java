/*
 * Checks how the XCF sensors treat camera images, unparsable published documents, removed grid
 * maps, memories they cannot listen to, and removed persons. Each test serves its names through
 * one shared XcfManager via publisher() or memory(), which record every name so withdrawServed
 * withdraws them after the test. Publisher sensors are wired through
 * SubscriberReconnectableManager, while memory sensors get a second handle on the served memory
 * through resetActiveMemory.
 */
package de.melvodex.airobots.bonsai.xcf.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.melvodex.airobots.bonsai.sensors.data.ImageData;
import de.melvodex.airobots.bonsai.sensors.data.PlaneType;
import de.melvodex.airobots.bonsai.util.DataConverter;
import de.melvodex.airobots.bonsai.xcf.SubscriberReconnectableManager;
import de.melvodex.airobots.btl.data.DynamicGridMapData;
import de.melvodex.airobots.btl.data.PersonData;
import de.melvodex.airobots.btl.data.PositionData;

import java.util.ArrayList;
import java.util.List;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.Publisher;
import net.sf.xcf.XcfManager;
import net.sf.xcf.transport.Attachment;
import net.sf.xcf.transport.XOPData;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the XCF sensors rest on, against names served through the XCF stand-in.
 */
public class SensorRulesTest {

	private final XcfManager xcf = XcfManager.createXcfManager();
	/**
	 * Names served by the current test; withdrawServed withdraws each one after every test.
	 */
	private final List<String> served = new ArrayList<String>();

	@After
	public void withdrawServed() {
		for (String name : served) {
			xcf.withdraw(name);
		}
	}

	private Publisher publisher(String name) throws Exception {
		// The name is recorded before the create call, so it is withdrawn even if creation throws.
		served.add(name);
		return xcf.createPublisher(name);
	}

	private ActiveMemory memory(String name) throws Exception {
		served.add(name);
		return xcf.serveActiveMemory(name);
	}

	private static XOPData image(String colorspace, int bytes) {
		// A 2x1 image, so each colour plane is 2 bytes and three planes make 6 bytes.
		XOPData data = new XOPData(new de.melvodex.airobots.btl.data.ImageData("img", 2, 1, colorspace).toDocument());
		data.addAttachment("img", new Attachment(new byte[bytes]));
		return data;
	}

	@Test
	public void cameraPlaneTypeByColourSpaceAndOffsetOnSizeMismatch() throws Exception {
		Publisher camera = publisher("rulesCamera");
		XcfCameraSensor sensor = new XcfCameraSensor("rulesCamera");
		new SubscriberReconnectableManager(xcf).initializeAndManage(sensor);

		long start = System.currentTimeMillis();
		// With nothing published yet, readLast(0) must return null at once instead of waiting,
		// hence the 100 ms bound.
		assertNull(sensor.readLast(0));
		assertTrue(System.currentTimeMillis() - start < 100);

		// 6 bytes matches three 2-byte planes exactly, so the offset is 0.
		camera.send(image("rgb", 6));
		ImageData rgb = sensor.readLast(0);
		assertEquals(PlaneType.PLANAR_RGB8, rgb.getPlaneType());
		assertEquals(0, rgb.getOffset());

		// 5 bytes against the 2 a gray plane needs gives an offset of 5 - 2 = 3.
		camera.send(image("gray", 5));
		ImageData gray = sensor.readLast(0);
		assertEquals(PlaneType.GRAY8, gray.getPlaneType());
		assertEquals(3, gray.getOffset());

		// A colour space outside rgb and gray maps to UNKNOWN_RAW8.
		camera.send(image("bgr", 6));
		assertEquals(PlaneType.UNKNOWN_RAW8, sensor.readLast(0).getPlaneType());
	}

	@Test
	public void publisherSensorDropsUnparsableDocument() throws Exception {
		Publisher positions = publisher("rulesPosition");
		XcfBtlPublisherSensor<PositionData> sensor =
				new XcfBtlPublisherSensor<PositionData>(PositionData.class, "rulesPosition");
		new SubscriberReconnectableManager(xcf).initializeAndManage(sensor);

		// The x value cannot be read as a number, so the document is dropped rather than queued.
		positions.send(XOPData.fromString("<POSITION x=\"oops\" y=\"0\" yaw=\"0\"/>"));
		assertFalse(sensor.hasNext());

		positions.send(new XOPData(new PositionData(1.5, -2, 0.25).toDocument()));
		assertTrue(sensor.hasNext());
	}

	@Test
	public void gridMapSensorForgetsRemovedMap() throws Exception {
		ActiveMemory scene = memory("rulesScene");
		XcfSceneGridMapSensor sensor = new XcfSceneGridMapSensor("rulesScene");
		// The sensor listens through its own handle on the memory served above.
		sensor.resetActiveMemory(xcf.createActiveMemory("rulesScene"));

		XOPData map = new XOPData(new DynamicGridMapData("grid", 2, 1).toDocument());
		map.addAttachment("grid", new Attachment(DataConverter.toByteArray(new float[2])));
		XOPData stored = scene.insert(map);
		// One insert yields exactly one map.
		assertEquals(1, sensor.readLast(0).size());

		scene.remove(stored);
		// After removal the map is gone from readLast and nothing stays pending.
		assertTrue(sensor.readLast(0).isEmpty());
		assertFalse(sensor.hasNext());
	}

	@Test
	public void sceneSensorsTellOfAMemoryTheyCannotListenTo() throws Exception {
		memory("rulesGone");
		ActiveMemory gone = xcf.createActiveMemory("rulesGone");
		// The memory is withdrawn before the sensors connect, so resetActiveMemory must fail with
		// IllegalStateException.
		xcf.withdraw("rulesGone");
		assertThrows(IllegalStateException.class, () -> new XcfSceneGridMapSensor("rulesGone").resetActiveMemory(gone));
		assertThrows(IllegalStateException.class, () -> new XcfSceneObjectSensor("rulesGone").resetActiveMemory(gone));
	}

	@Test
	public void personSensorKeepsTheFourLastSeen() throws Exception {
		ActiveMemory persons = memory("rulesPersons");
		XcfActiveMemoryPersonSensor sensor = new XcfActiveMemoryPersonSensor("rulesPersons");
		sensor.resetActiveMemory(xcf.createActiveMemory("rulesPersons"));

		List<XOPData> stored = new ArrayList<XOPData>();
		for (int id = 1; id <= 6; id++) {
			stored.add(persons.insert(new XOPData(new PersonData(id, 1000 * id, 0).toDocument())));
		}

		// Removed persons are the seen ones, newest first; beyond four the oldest is dropped.
		for (XOPData person : stored) {
			persons.remove(person);
		}
		// Every person was removed, so none is current.
		assertEquals(0, sensor.readLast().size());
		List<Integer> lastSeen = new ArrayList<Integer>();
		for (PersonData person : sensor.readLastSeenPersons()) {
			lastSeen.add(person.getId());
		}
		// Of the six removed persons, only the four removed last remain.
		assertEquals(List.of(6, 5, 4, 3), lastSeen);
	}
}

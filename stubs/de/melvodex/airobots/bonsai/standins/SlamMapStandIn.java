// Stand-in for the SLAM device: publishes a small generated room with the robot's pose as "SlamMap".
package de.melvodex.airobots.bonsai.standins;

import de.melvodex.airobots.bonsai.util.DataConverter;
import de.melvodex.airobots.btl.data.BinarySlamMapData;
import de.melvodex.airobots.btl.data.PositionData;

import java.util.Timer;
import java.util.TimerTask;

import net.sf.xcf.InitializeException;
import net.sf.xcf.Publisher;
import net.sf.xcf.XcfManager;
import net.sf.xcf.transport.Attachment;
import net.sf.xcf.transport.XOPData;

import org.apache.log4j.Logger;

/**
 * Publishes, every {@value #PERIOD_MS} ms, a SLAM map of 0.1 m cells with the robot's pose: an
 * 8 m x 6 m room (walls and a table) amid unknown cells, world (0, 0) in its middle. The robot
 * drives along a circle of 1.5 m around (0, 0).
 */
public class SlamMapStandIn {

	/** The published name. */
	public static final String NAME = "SlamMap";

	private static final long PERIOD_MS = 300;
	private static final int WIDTH = 90;
	private static final int HEIGHT = 70;
	/** Unknown cells around the room. */
	private static final int MARGIN = 5;
	private static final double RESOLUTION = 0.1;
	private static final String URI = "slammap";
	private static final double RADIUS = 1.5;
	/** Radians the robot drives per publication. */
	private static final double STEP = 0.05;

	private Logger logger = Logger.getLogger(getClass());

	private final float[] cells = room();
	private final Object poseLock = new Object();
	private double angle = 0;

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
				publisher.send(nextMap());
			}
		}, 0, PERIOD_MS);
		logger.info("Publishing " + NAME);
	}

	/**
	 * @return the robot's current pose
	 */
	public PositionData getPose() {
		synchronized (poseLock) {
			return new PositionData(RADIUS * Math.cos(angle), RADIUS * Math.sin(angle), angle + Math.PI / 2);
		}
	}

	/** Moves the robot one step and writes the map with its pose. */
	private XOPData nextMap() {
		synchronized (poseLock) {
			angle += STEP;
		}
		PositionData pose = getPose();
		BinarySlamMapData map = new BinarySlamMapData(pose.getX(), pose.getY(), pose.getYaw(), URI, WIDTH,
				HEIGHT, RESOLUTION, WIDTH / 2, HEIGHT / 2);
		XOPData data = new XOPData(map.toDocument());
		data.addAttachment(URI, new Attachment(DataConverter.toByteArray(cells)));
		return data;
	}

	/**
	 * The map's cells: 0 free, 1 occupied (walls two cells thick, a 1 m x 0.6 m table), 0.5
	 * unknown around the room.
	 */
	private static float[] room() {
		float[] room = new float[WIDTH * HEIGHT];
		for (int iy = 0; iy < HEIGHT; iy++) {
			for (int ix = 0; ix < WIDTH; ix++) {
				int x = ix - MARGIN;
				int y = iy - MARGIN;
				boolean outside = x < 0 || y < 0 || x >= WIDTH - 2 * MARGIN || y >= HEIGHT - 2 * MARGIN;
				boolean wall = x < 2 || y < 2 || x >= WIDTH - 2 * MARGIN - 2 || y >= HEIGHT - 2 * MARGIN - 2;
				boolean table = x >= 8 && x < 18 && y >= 46 && y < 52;
				room[iy * WIDTH + ix] = outside ? 0.5f : wall || table ? 1f : 0f;
			}
		}
		return room;
	}
}

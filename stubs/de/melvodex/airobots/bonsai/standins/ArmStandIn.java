// Stand-in for the robot's arm device: serves as "Arm" every request XcfPoseActuatorTobi sends.
package de.melvodex.airobots.bonsai.standins;

import de.melvodex.airobots.btl.data.KatanaGripperData;
import de.melvodex.airobots.btl.data.KatanaPoseData;
import de.melvodex.airobots.btl.data.PoseData;
import de.melvodex.airobots.btl.data.Type;

import java.util.Arrays;

import net.sf.xcf.InitializeException;
import net.sf.xcf.Server;
import net.sf.xcf.XcfManager;
import net.sf.xcf.transport.XOPData;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

import org.apache.log4j.Logger;

/**
 * An arm with its base at (0, 0, 0) and a reach of {@value #REACH} (mm): a pose is reached when
 * it lies within the reach. The grasp strategy (executeStrategy) reaches all its steps and holds
 * the object when the pose is within the reach, none otherwise. The gripper's
 * {@value #TOUCH_SENSORS} touch sensors feel {@value #GRIP_FORCE} while it holds an object, else
 * 0; opening drops the object, openGripperWhenTouching opens only when a touch value reaches the
 * threshold. Joints 0 to 5 start at 0 degrees; the movements are "home" and "carry".
 */
public class ArmStandIn {

	/** The served name. */
	public static final String NAME = "Arm";

	private static final double REACH = 500;
	private static final int TOUCH_SENSORS = 4;
	private static final int GRIP_FORCE = 50;
	private static final String[] MOVEMENTS = { "home", "carry" };

	private Logger logger = Logger.getLogger(getClass());

	private final Object stateLock = new Object();
	private final double[] joints = new double[6];
	private boolean holding = false;

	/**
	 * Serves the name.
	 *
	 * @param xcf the manager to serve the name with
	 * @throws InitializeException if the name is already served
	 */
	public void start(XcfManager xcf) throws InitializeException {
		Server server = xcf.createServer(NAME);
		server.registerMethod("moveJoint", request -> {
			Element joint = request.getDocument().getRootElement();
			int number = Integer.parseInt(joint.getAttributeValue("number"));
			synchronized (stateLock) {
				joints[number] += Double.parseDouble(joint.getAttributeValue("degrees"));
			}
			logger.info("moveJoint " + number);
			return null;
		});
		server.registerMethod("listJoints", request -> {
			Element list = new Element("JOINTS");
			synchronized (stateLock) {
				for (double degrees : joints) {
					Element joint = new Element("JOINT");
					joint.addAttribute(new Attribute("degrees", Double.toString(degrees)));
					list.appendChild(joint);
				}
			}
			return new XOPData(new Document(list));
		});
		server.registerMethod("goTo", request -> {
			Element target = request.getDocument().getRootElement();
			return reached("goTo", inReach(Double.parseDouble(target.getAttributeValue("x")),
					Double.parseDouble(target.getAttributeValue("y")),
					Double.parseDouble(target.getAttributeValue("z"))));
		});
		server.registerMethod("goToPose", request -> {
			KatanaPoseData pose = Type.fromDocument(request.getDocument(), KatanaPoseData.class);
			return reached("goToPose linear=" + request.getDocument().getRootElement().getAttributeValue("linear"),
					inReach(pose.getX(), pose.getY(), pose.getZ()));
		});
		server.registerMethod("listMovements", request -> {
			Element list = new Element("MOVEMENTS");
			for (String name : MOVEMENTS) {
				Element movement = new Element("MOVEMENT");
				movement.addAttribute(new Attribute("name", name));
				list.appendChild(movement);
			}
			return new XOPData(new Document(list));
		});
		server.registerMethod("setMovements", request -> {
			String name = request.getDocument().getRootElement().getAttributeValue("name");
			if (!Arrays.asList(MOVEMENTS).contains(name)) {
				throw new IllegalArgumentException("No movement " + name);
			}
			logger.info("setMovements " + name);
			return null;
		});
		server.registerMethod("openGripper", request -> open("openGripper"));
		server.registerMethod("closeGripper", request -> close("closeGripper"));
		server.registerMethod("closeGripperByForce", request -> close("closeGripperByForce"));
		server.registerMethod("openGripperWhenTouching", request -> {
			int threshold = Integer.parseInt(request.getDocument().getRootElement().getAttributeValue("threshold"));
			if (touch() >= threshold) {
				return open("openGripperWhenTouching " + threshold);
			}
			logger.info("openGripperWhenTouching " + threshold + ": not touched, stays closed");
			return null;
		});
		server.registerMethod("getGripperSensorData", request -> {
			int[] values = new int[TOUCH_SENSORS];
			Arrays.fill(values, touch());
			return new XOPData(new KatanaGripperData(values).toDocument());
		});
		server.registerMethod("executeStrategy", request -> {
			PoseData pose = Type.fromDocument(request.getDocument(), PoseData.class);
			boolean done = inReach(pose.getX(), pose.getY(), pose.getZ());
			synchronized (stateLock) {
				holding |= done;
			}
			logger.info("executeStrategy: " + (done ? "grasped and carried" : "out of reach"));
			Element status = new Element("ARMSTATUS");
			for (String step : new String[] { "approach", "lift", "grasp", "carry" }) {
				status.addAttribute(new Attribute(step, Boolean.toString(done)));
			}
			return new XOPData(new Document(status));
		});
		logger.info("Serving " + NAME);
	}

	private static boolean inReach(double x, double y, double z) {
		return Math.sqrt(x * x + y * y + z * z) <= REACH;
	}

	/** Logs the call and answers {@code <RESULT reached=""/>}. */
	private XOPData reached(String call, boolean reached) {
		logger.info(call + ": " + (reached ? "reached" : "out of reach"));
		Element result = new Element("RESULT");
		result.addAttribute(new Attribute("reached", Boolean.toString(reached)));
		return new XOPData(new Document(result));
	}

	/** The value each touch sensor feels. */
	private int touch() {
		synchronized (stateLock) {
			return holding ? GRIP_FORCE : 0;
		}
	}

	private XOPData open(String call) {
		synchronized (stateLock) {
			holding = false;
		}
		logger.info(call + ": gripper open");
		return null;
	}

	private XOPData close(String call) {
		logger.info(call + ": gripper closed, touch " + touch());
		return null;
	}
}

package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.PoseActuatorTobi;
import de.melvodex.airobots.bonsai.util.helper.ArmStatus;
import de.melvodex.airobots.btl.data.KatanaGripperData;
import de.melvodex.airobots.btl.data.KatanaPoseData;
import de.melvodex.airobots.btl.data.PoseData;
import de.melvodex.airobots.btl.data.Type;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Vector;

import net.sf.xcf.transport.XOPData;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;

/**
 * The arm and gripper behind an XCF remote server. Each method calls the server method of its own
 * name (getGipperSensorData calls getGripperSensorData, goTo with a KatanaPoseData calls
 * goToPose); the requests and answers are given at each method. Methods without arguments send an
 * empty request.
 */
public class XcfPoseActuatorTobi extends XcfRemoteServerActuator implements PoseActuatorTobi {

	private static final String[] GOTO_ATTRIBUTES = { "x", "y", "z", "phi", "angle0", "angle1",
			"angle2", "angle3", "angle4", "angle5", "speed", "thresholds" };

	/**
	 * @param serverName the name of the remote server; the server itself is set by
	 *            resetRemoteServer
	 */
	public XcfPoseActuatorTobi(String serverName) {
		super(serverName);
	}

	/**
	 * Sends {@code <JOINT number="" degrees=""/>}.
	 */
	@Override
	public void moveJoint(int jointNumber, double degrees) throws IOException {
		Element joint = new Element("JOINT");
		joint.addAttribute(new Attribute("number", Integer.toString(jointNumber)));
		joint.addAttribute(new Attribute("degrees", Double.toString(degrees)));
		call("moveJoint", new Document(joint));
	}

	/**
	 * @return the degrees of the answer's JOINT children, {@code <JOINTS><JOINT degrees=""/>...}
	 */
	@Override
	public LinkedList<Double> listJoints() throws IOException {
		Elements joints = call("listJoints", new XOPData()).getDocument().getRootElement()
				.getChildElements("JOINT");
		LinkedList<Double> degrees = new LinkedList<Double>();
		try {
			for (int i = 0; i < joints.size(); i++) {
				degrees.add(Double.parseDouble(joints.get(i).getAttributeValue("degrees")));
			}
		} catch (NumberFormatException e) {
			throw new IOException(e);
		}
		return degrees;
	}

	/**
	 * Sends {@code <GOTO/>} with one attribute per argument, named as the arguments.
	 *
	 * @return the answer's reached attribute; false also when the call fails
	 */
	@Override
	public boolean goTo(double x, double y, double z, double phi, double angle0, double angle1,
			double angle2, double angle3, double angle4, double angle5, double speed,
			double thresholds) {
		double[] values = { x, y, z, phi, angle0, angle1, angle2, angle3, angle4, angle5, speed,
				thresholds };
		Element target = new Element("GOTO");
		for (int i = 0; i < values.length; i++) {
			target.addAttribute(new Attribute(GOTO_ATTRIBUTES[i], Double.toString(values[i])));
		}
		try {
			return reached(call("goTo", new Document(target)));
		} catch (IOException e) {
			logger.warn("goTo failed", e);
			return false;
		}
	}

	/**
	 * @return the names of the answer's MOVEMENT children, {@code <MOVEMENTS><MOVEMENT name=""/>...}
	 */
	@Override
	public Vector<String> listMovements() throws IOException {
		Elements movements = call("listMovements", new XOPData()).getDocument().getRootElement()
				.getChildElements("MOVEMENT");
		Vector<String> names = new Vector<String>();
		for (int i = 0; i < movements.size(); i++) {
			names.add(movements.get(i).getAttributeValue("name"));
		}
		return names;
	}

	/**
	 * Sends {@code <MOVEMENT name=""/>}.
	 */
	@Override
	public void setMovements(String movementName) throws IOException {
		Element movement = new Element("MOVEMENT");
		movement.addAttribute(new Attribute("name", movementName));
		call("setMovements", new Document(movement));
	}

	/**
	 * Calls openGripper.
	 */
	@Override
	public void openGripper() throws IOException {
		call("openGripper", new XOPData());
	}

	/**
	 * Calls closeGripper.
	 */
	@Override
	public void closeGripper() throws IOException {
		call("closeGripper", new XOPData());
	}

	/**
	 * Sends {@code <TOUCH threshold=""/>}.
	 */
	@Override
	public void openGripperWhenTouching(int threshold) throws IOException {
		Element touch = new Element("TOUCH");
		touch.addAttribute(new Attribute("threshold", Integer.toString(threshold)));
		call("openGripperWhenTouching", new Document(touch));
	}

	/**
	 * Calls getGripperSensorData.
	 *
	 * @return the touch values the server answers (GRIPPER)
	 */
	@Override
	public KatanaGripperData getGipperSensorData() throws IOException {
		try {
			return Type.fromDocument(call("getGripperSensorData", new XOPData()).getDocument(),
					KatanaGripperData.class);
		} catch (ParsingException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Calls goToPose with the pose (KATANAPOSE) and an attribute linear.
	 *
	 * @param linear true for a linear movement, false for a non-linear one
	 * @return the answer's reached attribute
	 */
	@Override
	public boolean goTo(KatanaPoseData pose, boolean linear) throws IOException {
		Document doc = pose.toDocument();
		doc.getRootElement().addAttribute(new Attribute("linear", Boolean.toString(linear)));
		return reached(call("goToPose", doc));
	}

	/**
	 * Sends the pose (POSE).
	 *
	 * @return the answer {@code <ARMSTATUS approach="" lift="" grasp="" carry=""/>}
	 */
	@Override
	public ArmStatus executeStrategy(PoseData pose) throws IOException {
		Element status = call("executeStrategy", pose.toDocument()).getDocument().getRootElement();
		return new ArmStatus(Boolean.parseBoolean(status.getAttributeValue("approach")),
				Boolean.parseBoolean(status.getAttributeValue("lift")),
				Boolean.parseBoolean(status.getAttributeValue("grasp")),
				Boolean.parseBoolean(status.getAttributeValue("carry")));
	}

	/**
	 * Calls closeGripperByForce.
	 */
	@Override
	public void closeGripperByForce() throws IOException {
		call("closeGripperByForce", new XOPData());
	}

	/**
	 * @return the answer's reached attribute, e.g. {@code <RESULT reached="true"/>}
	 */
	private boolean reached(XOPData answer) {
		return Boolean.parseBoolean(answer.getDocument().getRootElement().getAttributeValue("reached"));
	}
}

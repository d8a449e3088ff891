package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.CameraActuator;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.sensors.data.PersonList;
import de.melvodex.airobots.btl.data.CameraPositionData;
import de.melvodex.airobots.btl.data.CameraTargetData;
import de.melvodex.airobots.btl.data.PersonData;
import de.melvodex.airobots.btl.data.Type;

import java.io.IOException;

import net.sf.xcf.transport.XOPData;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * A pan tilt zoom camera behind an XCF remote server. Each method calls the server method of its
 * own name: setTarget, setPosition and focus send the target, position or person as its data
 * type's document; setSpeed sends {@code <CAMERASPEED speed=""/>}; getPosition reads a
 * CAMERAPOSITION answer, getCameraHeight a {@code <CAMERAHEIGHT height=""/>} one; getPosition,
 * getCameraHeight and unfocus send an empty request.
 */
public class XcfCameraActuator extends XcfRemoteServerActuator implements CameraActuator {

	/**
	 * @param serverName the name of the remote server; the server itself is set by
	 *            resetRemoteServer
	 */
	public XcfCameraActuator(String serverName) {
		super(serverName);
	}

	/**
	 * Sends the target (its pos tells the server whether the focus value applies).
	 */
	@Override
	public void setTarget(CameraTargetData target) throws IOException {
		call("setTarget", target.toDocument());
	}

	/**
	 * @return the height the server answers
	 */
	@Override
	public long getCameraHeight() throws IOException {
		XOPData answer = call("getCameraHeight", new XOPData());
		try {
			return Long.parseLong(answer.getDocument().getRootElement().getAttributeValue("height"));
		} catch (NumberFormatException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Sends the position.
	 */
	@Override
	public void setPosition(CameraPositionData position) throws IOException {
		call("setPosition", position.toDocument());
	}

	/**
	 * Sends the speed's name.
	 */
	@Override
	public void setSpeed(CameraSpeed speed) throws IOException {
		Element element = new Element("CAMERASPEED");
		element.addAttribute(new Attribute("speed", speed.name()));
		call("setSpeed", new Document(element));
	}

	/**
	 * @return the position the server answers
	 */
	@Override
	public CameraPositionData getPosition() throws IOException {
		XOPData answer = call("getPosition", new XOPData());
		try {
			return Type.fromDocument(answer.getDocument(), CameraPositionData.class);
		} catch (ParsingException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Reads the latest persons from the sensor and sends the one with the given id.
	 *
	 * @throws IOException also if the sensor holds no person with that id
	 */
	@Override
	public void focus(Sensor<PersonList> personSensor, int id) throws IOException {
		PersonData person;
		try {
			person = personSensor.readLast().getPersonById(id);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (person == null) {
			throw new IOException("No person with id " + id);
		}
		call("focus", person.toDocument());
	}

	/**
	 * Calls unfocus.
	 */
	@Override
	public void unfocus() throws IOException {
		call("unfocus", new XOPData());
	}

	/**
	 * Ignored: it acts only on a HeadWorldAlignment sensor, and no sensor here is one.
	 */
	@Override
	public void startCamAction(Sensor<PersonList> personSensor) throws IOException {
	}

	/**
	 * Ignored: it acts only on a HeadWorldAlignment sensor, and no sensor here is one.
	 */
	@Override
	public void stopCamAction() throws IOException {
	}

}

package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.CameraActuator;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.sensors.data.PersonList;
import de.melvodex.airobots.bonsai.xcf.RemoteServerReconnectable;
import de.melvodex.airobots.btl.data.CameraPositionData;
import de.melvodex.airobots.btl.data.CameraTargetData;
import de.melvodex.airobots.btl.data.PersonData;
import de.melvodex.airobots.btl.data.Type;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.xcf.RemoteServer;
import net.sf.xcf.XcfException;
import net.sf.xcf.transport.XOPData;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

import org.apache.log4j.Logger;

/**
 * A pan tilt zoom camera behind an XCF remote server. Each method calls the server method of its
 * own name: setTarget, setPosition and focus send the target, position or person as its data
 * type's document; setSpeed sends {@code <CAMERASPEED speed=""/>}; getPosition reads a
 * CAMERAPOSITION answer, getCameraHeight a {@code <CAMERAHEIGHT height=""/>} one; getPosition,
 * getCameraHeight and unfocus send an empty request.
 */
public class XcfCameraActuator implements CameraActuator, RemoteServerReconnectable {

	private Logger logger = Logger.getLogger(getClass());

	private String remoteServerName;
	/**
	 * Guards remoteServer; every call holds it for the whole round trip.
	 */
	private Object remoteServerLock = new Object();
	private RemoteServer remoteServer;

	/**
	 * @param serverName the name of the remote server; the server itself is set by
	 *            resetRemoteServer
	 */
	public XcfCameraActuator(String serverName) {
		remoteServerName = serverName;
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
		XOPData answer = call("getCameraHeight", null);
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
		XOPData answer = call("getPosition", null);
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
		call("unfocus", null);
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

	/**
	 * Calls a method with the document (an empty request when null); a failure becomes an
	 * IOException.
	 */
	private XOPData call(String method, Document request) throws IOException {
		XOPData data = request == null ? new XOPData() : new XOPData(request);
		logger.debug("Calling " + method + " with " + data.getDocumentAsText());
		try {
			synchronized (remoteServerLock) {
				return remoteServer.callMethod(method, data);
			}
		} catch (XcfException e) {
			throw new IOException(e);
		}
	}

	/**
	 * @return the configured server name with SELF_HEALING
	 */
	@Override
	public Map<String, ErrorHandlingPolicy> getRemoteServerNames() {
		Map<String, ErrorHandlingPolicy> servers = new HashMap<String, ErrorHandlingPolicy>();
		servers.put(remoteServerName, ErrorHandlingPolicy.SELF_HEALING);
		return servers;
	}

	/**
	 * @param remoteServer the server to use from now on
	 */
	@Override
	public void resetRemoteServer(RemoteServer remoteServer) {
		synchronized (remoteServerLock) {
			this.remoteServer = remoteServer;
		}
	}
}

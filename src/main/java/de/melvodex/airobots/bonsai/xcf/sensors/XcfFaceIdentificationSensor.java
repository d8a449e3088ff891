/*
 * Forwards face identification commands to two XCF remote servers, and through its publisher
 * superclass takes identification results of type FaceIdentificationList from a named topic.
 * Activation and deactivation go to one server; learning, reset and the two-faces call go to the
 * other. Each command sends a method name with a small XML payload and wraps the remote-call
 * exceptions in IOException. Both server references start unset and are filled by
 * resetRemoteServer for the names reported by getRemoteServerNames, so commands only work after
 * that handover. Each server has its own lock, so a reconnect cannot swap a reference while a call
 * on it is running.
 */
package de.melvodex.airobots.bonsai.xcf.sensors;

import de.melvodex.airobots.bonsai.sensors.FaceIdentificationSensor;
import de.melvodex.airobots.bonsai.xcf.RemoteServerReconnectable;
import de.melvodex.airobots.btl.data.FaceIdentificationList;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.xcf.MethodNotFoundException;
import net.sf.xcf.RemoteServer;
import net.sf.xcf.UserException;
import net.sf.xcf.transport.XOPData;
import net.sf.xcf.xml.SyntaxException;

/**
 * XCF sensor and actuator to get information about an automatic 
 * person identification.
 *
 */
public class XcfFaceIdentificationSensor
extends XcfBtlPublisherSensor<FaceIdentificationList>
implements RemoteServerReconnectable,
FaceIdentificationSensor {

  /********************************** Methodnames **********************************/
  private static final String ACTIVATE_METHOD_NAME = "activate";
  private static final String DEACTIVATE_METHOD_NAME = "deactivate";
  private static final String START_LEARNING_METHOD_NAME = "startLearning";
  private static final String STOP_LEARNING_METHOD_NAME = "stopLearning";
  private static final String RESET_METHOD_NAME = "reset";
  private static final String TWOFACES_METHOD_NAME = "twofaces";


  /********************************** Server names **********************************/
  private String activationServerName = "";
  /**
   * Held both while activationServer is called and while resetRemoteServer replaces it.
   */
  private Object activationServerLock = new Object();
  /**
   * Stays null until resetRemoteServer delivers the server whose name matches
   * activationServerName, so activate and deactivate need that step first.
   */
  private RemoteServer activationServer = null;
  private String controlServerName = "";
  private Object controlServerLock = new Object();
  private RemoteServer controlServer;

  /**
   * @param resultSubscriberName Name of the topic providing the identification results
   * @param activationServerName Name of the remote server to (dec-)activate the component
   * @param controlServerName Name of the remote server to control the internal state
   */
  public XcfFaceIdentificationSensor(
      String resultSubscriberName,
      String activationServerName,
      String controlServerName) {
    // The result type and topic go to the superclass; this class itself only sends commands.
    super(FaceIdentificationList.class, resultSubscriberName);
    this.activationServerName = activationServerName;
    this.controlServerName = controlServerName;
  }

  @Override
  public void activate() throws IOException {
    try {
      synchronized (activationServerLock) {
        // The payload is one empty element, and the remote reply is not used.
        activationServer.callMethod(ACTIVATE_METHOD_NAME, XOPData.fromString("<activate/>"));
      }
    } catch(MethodNotFoundException e) {
      throw new IOException(e);
    } catch(UserException e) {
      throw new IOException(e);
    } catch(SyntaxException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void deactivate() throws IOException {
    try {
      synchronized (activationServerLock) {
        activationServer.callMethod(DEACTIVATE_METHOD_NAME, XOPData.fromString("<deactivate/>"));
      }
    } catch(MethodNotFoundException e) {
      throw new IOException(e);
    } catch(UserException e) {
      throw new IOException(e);
    } catch(SyntaxException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void twoFaces() throws IOException {
    try {
      synchronized (controlServerLock) {
        // Sent with an empty payload, so no XML is parsed and only the two remote-call exceptions
        // need wrapping.
        controlServer.callMethod(TWOFACES_METHOD_NAME, new XOPData());
      }
    } catch(MethodNotFoundException e) {
      throw new IOException(e);
    } catch(UserException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void startLearning(int id) throws IOException {
    try {
      synchronized (controlServerLock) {
        // The id is written into the XML as text, e.g. id 7 gives <ID>7</ID>; negative ids are
        // sent unchanged.
        controlServer.callMethod(
            START_LEARNING_METHOD_NAME, 
            XOPData.fromString("<ID>" + id + "</ID>"));
      }
    } catch(MethodNotFoundException e) {
      throw new IOException(e);
    } catch(UserException e) {
      throw new IOException(e);
    } catch(SyntaxException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void stopLearning() throws IOException {
    try {
      synchronized (controlServerLock) {
        controlServer.callMethod(
            STOP_LEARNING_METHOD_NAME, 
            XOPData.fromString("<stop/>"));
      }
    } catch(MethodNotFoundException e) {
      throw new IOException(e);
    } catch(UserException e) {
      throw new IOException(e);
    } catch(SyntaxException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void reset() throws IOException {
    try {
      synchronized (controlServerLock) {
        controlServer.callMethod(RESET_METHOD_NAME, new XOPData());
      }
    } catch(MethodNotFoundException e) {
      throw new IOException(e);
    } catch(UserException e) {
      throw new IOException(e);
    }
  }

  @Override
  public Map<String, ErrorHandlingPolicy> getRemoteServerNames() {
    // Both servers are self-healing. If the two names are equal, the second put overwrites the
    // first and leaves one entry, and resetRemoteServer then fills only activationServer.
    Map<String, ErrorHandlingPolicy> servers = new HashMap<>();
    servers.put(activationServerName, ErrorHandlingPolicy.SELF_HEALING);
    servers.put(controlServerName, ErrorHandlingPolicy.SELF_HEALING);
    return servers;
  }

  @Override
  public void resetRemoteServer(RemoteServer remoteServer) {
    // Servers are matched by name, and the activation name is checked first, so it wins when both
    // names are the same.
    if (remoteServer.getServerName().equals(activationServerName)) {
      synchronized (activationServerLock) {
        activationServer = remoteServer;
      }
    } else if (remoteServer.getServerName().equals(controlServerName)) {
       synchronized (controlServerLock) {
         controlServer = remoteServer;
       }
    } else {
      // Apart from this assertion, an unknown name is ignored, and the assertion only fires when
      // assertions are enabled.
      assert false : "Unknown server with name " + remoteServer.getServerName() + " received.";
    }
  }
}

/*
 * Forwards navigation requests to a named XCF remote server as XML documents and turns the replies
 * back into goal data objects. Each request is one remote method call made while holding
 * remoteServerLock. resetRemoteServer takes the same lock when it swaps in a new server, so a call
 * always uses one whole server reference. The server field stays null until resetRemoteServer is
 * first called.
 */
package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.NavigationActuator;
import de.melvodex.airobots.bonsai.xcf.RemoteServerReconnectable;
import de.melvodex.airobots.btl.data.GoalReachedData;
import de.melvodex.airobots.btl.data.NavigationGoalData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.xcf.RemoteServer;
import net.sf.xcf.transport.XOPData;

import nu.xom.Document;
import nu.xom.Element;

import org.apache.log4j.Logger;

/**
 * Actuator for moving around in the environment via an XCF remote server.
 *
 */
public class XcfNavigationActuator implements NavigationActuator,RemoteServerReconnectable {

    private static final String DEFAULT_GET_GOAL_METHOD = "getGoal";
    
    private static final String DEFAULT_MANUAL_STOP_METHOD = "manualStop";

    private static final String DEFAULT_GOAL_REACHED_METHOD = "goalReached";

    private static final String DEFAULT_SET_GOAL_METHOD = "setGoal";

    private Logger logger = Logger.getLogger(getClass());

    private String remoteServerName = "";
    
    private RemoteServer remoteServer = null;
    /**
     * Guards remoteServer: every remote call and every reassignment synchronize on this object,
     * which also serialises concurrent calls on one actuator.
     */
    private Object remoteServerLock = new Object();

    public XcfNavigationActuator(String remoteServerName) {
        this.remoteServerName = remoteServerName;
    }

    public void setGoal(NavigationGoalData data) throws IOException {
        try {
            // The root element is named by the goal class's base tag and then filled by the goal
            // itself, so NavigationGoalData defines the wire format.
            Document doc = new Document(new Element(NavigationGoalData.getBaseTag()));
            data.fillInto(doc.getRootElement());
            logger.debug("Calling setGoal with"+doc.toXML());
            synchronized (remoteServerLock) {
                remoteServer.callMethod(DEFAULT_SET_GOAL_METHOD, new XOPData(doc));
            }
        } catch (Exception e) {
            // Any failure, including a NullPointerException when no server has been set yet,
            // reaches callers as an IOException wrapping the cause.
            throw new IOException(e);
        }
    }

    public GoalReachedData isGoalReached() throws IOException {
        try {
            logger.debug("Calling goalReached");
            XOPData xop;
            synchronized (remoteServerLock) {
                xop = remoteServer.callMethod(DEFAULT_GOAL_REACHED_METHOD, new XOPData());
            }
            GoalReachedData grd = new GoalReachedData();
            // The reply's root element is decoded into a fresh object, so each call returns a new
            // GoalReachedData.
            GoalReachedData.fromElement(xop.getDocument().getRootElement(), grd);
            return grd;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public void manualStop()
            throws IOException {
	try {
	    logger.debug("Calling manualStop");
            synchronized (remoteServerLock) {
                remoteServer.callMethod(DEFAULT_MANUAL_STOP_METHOD, new XOPData());
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public NavigationGoalData getCurrentGoal()
            throws IOException {
        try {
            XOPData xop;
            synchronized (remoteServerLock) {
                xop = remoteServer.callMethod(DEFAULT_GET_GOAL_METHOD, new XOPData());
            }
            NavigationGoalData goal = new NavigationGoalData();
            // Same decoding pattern as isGoalReached: the reply root is parsed by
            // NavigationGoalData itself into a new instance.
            NavigationGoalData.fromElement(xop.getDocument().getRootElement(), goal);
            return goal;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
    
    /**
     * Declares the single server this actuator depends on, with the SELF_HEALING policy; a new map
     * is built on every call.
     */
    public Map<String,ErrorHandlingPolicy> getRemoteServerNames() {
        Map<String,ErrorHandlingPolicy> servers = new HashMap<String,ErrorHandlingPolicy>();
        servers.put(remoteServerName, ErrorHandlingPolicy.SELF_HEALING);
        return servers;
    }

    public void resetRemoteServer(RemoteServer remoteServer) {
        synchronized (remoteServerLock) {
            this.remoteServer = remoteServer;
        }
    }
}

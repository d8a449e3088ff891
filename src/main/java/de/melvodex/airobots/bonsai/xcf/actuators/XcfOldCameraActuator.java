/*
 * Drives a pan-tilt-zoom camera through an XCF remote server by sending one small XML element per
 * request, with values carried as attributes, and by parsing attributes out of the reply for
 * queries. Each operation first checks under remoteServerLock that resetRemoteServer has supplied
 * a server, then builds its document and calls the server under the same lock. Setters log the XCF
 * MethodNotFoundException and UserException and rethrow them as IOException, and getZoomPos wraps
 * every exception. getCameraPosition lets XCF exceptions through and combines two remote calls,
 * one for pan and tilt and one via getZoomPos.
 */
package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.OldCameraActuator;
import de.melvodex.airobots.bonsai.actuators.data.CameraPosition;
import de.melvodex.airobots.bonsai.xcf.RemoteServerReconnectable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.xcf.MethodNotFoundException;
import net.sf.xcf.RemoteServer;
import net.sf.xcf.UserException;
import net.sf.xcf.transport.XOPData;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

import org.apache.log4j.Logger;

public class XcfOldCameraActuator
    implements OldCameraActuator,RemoteServerReconnectable
{
    private Logger logger = Logger.getLogger(getClass());
    private String remoteServerName = "";
    /**
     * Lock shared by every remote call and by resetRemoteServer; it is released between the null
     * check and the call, so each is a separate critical section.
     */
    private Object remoteServerLock = new Object();

    private RemoteServer remoteServer = null;

    public XcfOldCameraActuator(String remoteServerName) {
        this.remoteServerName = remoteServerName;
    }

    public void setPos(double tilt, double pan)
            throws IOException 
    {
        synchronized (remoteServerLock) {
            // Rejects use before resetRemoteServer; IllegalStateException is unchecked and is not
            // turned into IOException by the catch blocks below.
            if (remoteServer == null) {
                throw new IllegalStateException("No remote server set.");
            }
        }
        try {
            Element camposition = new Element("CAMPOSITION");
            Document doc = new Document(camposition);
            // Angles above π are shifted down by one full turn, e.g. pan 4.0 becomes 4.0 − 2π ≈
            // −2.283; only one shift is applied, so inputs in (π, 3π] land in (−π, π] while values
            // at or below π, negative ones included, pass unchanged.
            if (pan > Math.PI) {
                pan = pan - 2 * Math.PI;
            }

            if (tilt > Math.PI) {
                tilt = tilt - 2 * Math.PI;
            }

            // The request is a single CAMPOSITION element with pan and tilt as decimal text from
            // Double.toString, e.g. pan="-2.283..." tilt="0.5"; the vSetPos reply is not read.
            Attribute a = new Attribute("pan", Double.toString(pan));
            camposition.addAttribute(a);
            a = new Attribute("tilt", Double.toString(tilt));
            camposition.addAttribute(a);

            synchronized (remoteServerLock) {
                remoteServer.callMethod("vSetPos", new XOPData(doc));
            }

        } 
        catch (MethodNotFoundException e) {
            // Only the two XCF exceptions are caught here; other runtime failures propagate
            // unchanged.
            logger.error(e);
            throw new IOException(e);
        } catch (UserException e) {
            logger.error(e);
            throw new IOException(e);
        }
    }

    public void setZoom(double zoom)
            throws IOException 
    {
        synchronized (remoteServerLock) {
            if (remoteServer == null) {
                throw new IllegalStateException("No remote server set.");
            }
        }
        try {
            Element camposition = new Element("CAMZOOM");
            Document doc = new Document(camposition);

            Attribute a = new Attribute("zoom", Double.toString(zoom));
            camposition.addAttribute(a);

            XOPData res;
            synchronized (remoteServerLock) {
                res = remoteServer.callMethod("vSetZoom", new XOPData(doc));
            }

            // The reply document is fetched but its content is not used; completing without an
            // exception is the only sign of success.
            res.getDocument();
        } 
        catch (MethodNotFoundException e) {
            logger.error(e);
            throw new IOException(e);
        } catch (UserException e) {
            logger.error(e);
            throw new IOException(e);
        }
    }

    public void setPanSpeed(double panspeed) throws IOException {
        synchronized (remoteServerLock) {
            if (remoteServer == null) {
                throw new IllegalStateException("No remote server set.");
            }
        }
        try {
            // Pan, tilt and zoom speed share the CAMSPEED element and are told apart by the
            // attribute name (ps, ts or zs) and by the remote method called.
            Element camposition = new Element("CAMSPEED");
            Document doc = new Document(camposition);

            Attribute a = new Attribute("ps", Double.toString(panspeed));
            camposition.addAttribute(a);

            XOPData res;
            synchronized (remoteServerLock) {
                res = remoteServer.callMethod("vSetPanSpeed",
                        new XOPData(doc));
            }

            res.getDocument();
        } 
        catch (MethodNotFoundException e) {
            logger.error(e);
            throw new IOException(e);
        } catch (UserException e) {
            logger.error(e);
            throw new IOException(e);
        }
    }

    public void setTiltSpeed(double tiltspeed) throws IOException {
        synchronized (remoteServerLock) {
            if (remoteServer == null) {
                throw new IllegalStateException("No remote server set.");
            }
        }
        try {
            Element camposition = new Element("CAMSPEED");
            Document doc = new Document(camposition);

            // ts carries the tilt speed inside the shared CAMSPEED format described in
            // setPanSpeed.
            Attribute a = new Attribute("ts", Double.toString(tiltspeed));
            camposition.addAttribute(a);

            XOPData res;
            synchronized (remoteServerLock) {
                res = remoteServer.callMethod("vSetTiltSpeed",
                        new XOPData(doc));
            }

            res.getDocument();
        } catch (MethodNotFoundException e) {
            logger.error(e);
            throw new IOException(e);
        } catch (UserException e) {
            logger.error(e);
            throw new IOException(e);
        }
    }

    public void setZoomSpeed(double zoomspeed)
            throws IOException 
    {
        synchronized (remoteServerLock) {
            if (remoteServer == null) {
                throw new IllegalStateException("No remote server set.");
            }
        }
        try {
            Element camposition = new Element("CAMSPEED");
            Document doc = new Document(camposition);

            // zs carries the zoom speed inside the shared CAMSPEED format.
            Attribute a = new Attribute("zs", Double.toString(zoomspeed));
            camposition.addAttribute(a);

            XOPData res;
            synchronized (remoteServerLock) {
                res = remoteServer.callMethod("vSetZoomSpeed",
                        new XOPData(doc));
            }

            res.getDocument();
        } catch (MethodNotFoundException e) {
            logger.error(e);
            throw new IOException(e);
        } catch (UserException e) {
            logger.error(e);
            throw new IOException(e);
        }
    }

    public float getZoomPos() throws IOException {
        synchronized (remoteServerLock) {
            if (remoteServer == null) {
                throw new IllegalStateException("No remote server set.");
            }
        }
        try {
            Element zoom = new Element("ZOOMPOS");
            Document doc = new Document(zoom);

            // The query sends a placeholder zoomPos attribute and reads the value back from the
            // same attribute name on the reply's root element.
            Attribute a = new Attribute("zoomPos", "1");
            zoom.addAttribute(a);

            XOPData res;
            synchronized (remoteServerLock) {
                res = remoteServer.callMethod("fGetZoomPos", new XOPData(doc));
            }

            Document doc_res = res.getDocument();

            // A missing attribute or non-numeric text makes parseFloat throw; the catch-all below
            // turns that, like any other failure, into IOException.
            return Float.parseFloat(doc_res.getRootElement()
                    .getAttributeValue("zoomPos"));
        } catch (Exception e) {
            logger.error(e);
            throw new IOException(e);
        }
    }

    /**
     * Unlike the setters, nothing here is wrapped: MethodNotFoundException and UserException
     * propagate as declared, and a missing or malformed pan or tilt throws an unchecked
     * NullPointerException or NumberFormatException.
     */
    public CameraPosition getCameraPosition()
            throws IOException, MethodNotFoundException, UserException
    {
        synchronized (remoteServerLock) {
            if (remoteServer == null) {
                throw new IllegalStateException("No remote server set.");
            }
        }
        Element pos = new Element("CAMPOSITION");
        Document doc = new Document(pos);

        // The tilt and pan attributes are placeholders; the reply's root element carries the
        // actual values under the same names.
        Attribute a = new Attribute("tilt", "1");
        pos.addAttribute(a);
        a = new Attribute("pan", "1");
        pos.addAttribute(a);

        XOPData res;
        synchronized (remoteServerLock) {
            res = remoteServer.callMethod("vGetPos", new XOPData(doc));
        }

        Document doc_res = res.getDocument();

        double pan = Double.parseDouble(doc_res.getRootElement()
                .getAttributeValue("pan"));

        double tilt = Double.parseDouble(doc_res.getRootElement()
                .getAttributeValue("tilt"));
        // Zoom comes from a second, separate remote call, so the three values are not read
        // atomically, and this step can throw IOException even after the position call succeeded.
        double zoom = getZoomPos();

        CameraPosition position;
        synchronized (remoteServerLock) {
            // The timestamp is taken locally after both replies arrive, not reported by the
            // server.
            position = new CameraPosition(tilt, pan, zoom, System
                .currentTimeMillis());
        }
        return position;
    }

    /**
     * Reports the one server this actuator needs, mapped to SELF_HEALING, in a fresh map per call.
     */
    public Map<String, ErrorHandlingPolicy> getRemoteServerNames() {
        Map<String,ErrorHandlingPolicy> servers = new HashMap<String, ErrorHandlingPolicy>();
        servers.put(remoteServerName, ErrorHandlingPolicy.SELF_HEALING);
        return servers;
    }

    public void resetRemoteServer(RemoteServer remoteServer) {
        // The name check runs only when assertions are enabled; otherwise a server of any name is
        // accepted.
        assert remoteServer.getServerName().equals(remoteServerName);
        synchronized (remoteServerLock) {
            this.remoteServer = remoteServer;
        }
    }
}

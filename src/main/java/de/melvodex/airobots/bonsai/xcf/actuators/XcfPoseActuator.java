/*
 * Sends pose commands to an XCF remote server as small motionTask documents whose single pose
 * child names the command and carries its numbers as attributes. The constructor builds an empty
 * template once. Each command copies it, fills in the pose element and passes it to call, which
 * invokes setParametrizedPose under remoteServerLock. resetToBase uses its own remote method with
 * a dummy document and logs failures instead of throwing them. The server reference is null until
 * resetRemoteServer supplies it.
 */
package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.PoseActuator;
import de.melvodex.airobots.bonsai.xcf.RemoteServerReconnectable;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.xcf.MethodNotFoundException;
import net.sf.xcf.RemoteServer;
import net.sf.xcf.UserException;
import net.sf.xcf.transport.XOPData;
import net.sf.xcf.xml.SyntaxException;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

public class XcfPoseActuator implements RemoteServerReconnectable, PoseActuator {

    private String remoteServerName = "";
    private Object remoteServerLock = new Object();
    private RemoteServer server;
    /**
     * Never modified after construction; the builders work on copies, so repeated or concurrent
     * commands never share attributes.
     */
    private final Document template;

    public XcfPoseActuator(String remoteServerName) {
        this.remoteServerName = remoteServerName;
        Element rootElement = new Element("motionTask");
        Element element = new Element("pose");
        template = new Document(rootElement);
        template.getRootElement().appendChild(element);
    }

    /**
     * Returns the reply as text, which the command methods discard. A missing remote method
     * becomes an unchecked RuntimeException, while UserException reaches the caller.
     */
    protected String call(Document xml) throws UserException {
        try {
            XOPData out = new XOPData(xml);
            XOPData result;
            synchronized (remoteServerLock) {
                result = server.callMethod("setParametrizedPose", out);
            }
            return result.getDocumentAsText();
        } catch (MethodNotFoundException ex) {
            Logger.getLogger(XcfPoseActuator.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Server is missing required method", ex);
        }
    }

    protected final void setName(Element e, String name) {
        e.addAttribute(new Attribute("name", name));
    }

    protected final void setDouble(Element e, String attrName, double d) {
        e.addAttribute(new Attribute(attrName, Double.toString(d)));
    }

    protected Document createTargetXML(String name, double x, double y, double z) {
        // Copying keeps the template's pose element bare, e.g. createTargetXML("lookAt", 1, 2,
        // 0.5) yields <motionTask><pose name="lookAt" x="1.0" y="2.0" z="0.5"/></motionTask>.
        Document d = template.copy();
        Element tag = d.getRootElement().getFirstChildElement("pose");
        setName(tag, name);
        setDouble(tag, "x", x);
        setDouble(tag, "y", y);
        setDouble(tag, "z", z);
        return d;
    }

    protected Document createAngleXML(String name, double angle) {
        Document d = template.copy();
        Element tag = d.getRootElement().getFirstChildElement("pose");
        setName(tag, name);
        // The angle is written as given; rotateBodyTo passes its degrees through without
        // conversion.
        setDouble(tag, "angle", angle);
        return d;
    }

    @Override
    public void pointAt(double x, double y, double z) throws UserException {
        // The command name sent for pointing is "pointTo", which differs from the method name.
        call(createTargetXML("pointTo", x, y, z));
    }

    @Override
    public void lookAt(double x, double y, double z) throws UserException {
        call(createTargetXML("lookAt", x, y, z));
    }

    @Override
    public void rotateBodyTo(double degrees) throws UserException {
        call(createAngleXML("rotateBody", degrees));
    }

    @Override
    public void resetToBase() {
        try {
            XOPData d = new XOPData();
            // The payload is a placeholder document with an empty root. All three checked
            // exceptions are logged and swallowed, so callers get no sign of failure.
            d.setDocument("<?xml version=\"1.0\"?><foo/>");
            synchronized (remoteServerLock) {
                server.callMethod("resetToBase", d);
            }
        } catch (SyntaxException ex) {
            Logger.getLogger(XcfPoseActuator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (MethodNotFoundException ex) {
            Logger.getLogger(XcfPoseActuator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UserException ex) {
            Logger.getLogger(XcfPoseActuator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public Map<String,ErrorHandlingPolicy> getRemoteServerNames() {
        // Same single-entry SELF_HEALING declaration as the other XCF actuators, rebuilt on each
        // call.
        Map<String, ErrorHandlingPolicy> servers = new HashMap<String, ErrorHandlingPolicy>();
        servers.put(remoteServerName, ErrorHandlingPolicy.SELF_HEALING);
        return servers;
    }

    @Override
    public void resetRemoteServer(RemoteServer remoteServer) {
        // Checked only when assertions are enabled.
        assert remoteServer.getServerName().equals(remoteServerName);
        synchronized (remoteServerLock) {
            this.server = remoteServer;
        }
    }
}

/*
 * Sends XML requests to a remote XCF server to switch a virtual laser on or off and to query a raw
 * position near an (x, y) point. Each request builds a one-element XOM document, sends it through
 * callMethod while holding remoteServerLock, logs the reply, and turns XCF exceptions into
 * IOException. The framework supplies the server through resetRemoteServer, under the name given
 * to the constructor and reported by getRemoteServerNames. resetRemoteServer must have been called
 * before any request, because requests call the stored server directly.
 */
package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.SwissRangerControl;
import de.melvodex.airobots.bonsai.xcf.RemoteServerReconnectable;
import de.melvodex.airobots.btl.data.PoseData;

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
import nu.xom.ParsingException;

import org.apache.log4j.Logger;

/**
 * This encapsulates some communication protocols. Actions currently not embedded in
 * working memories are posted by XCF. 
 */
public class XcfSwissRangerControl implements
		RemoteServerReconnectable, SwissRangerControl {

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * The name reported to the framework by getRemoteServerNames, which decides which server is
	 * later passed to resetRemoteServer.
	 */
	private String remoteServerName;
	/**
	 * Every remote call and every reset synchronizes on this lock. A reset therefore cannot
	 * replace the server in the middle of a call, and calls from several threads reach the server
	 * one at a time.
	 */
	private Object remoteServerLock = new Object();
	private RemoteServer remoteServer;
	
	/**
	 * Constructs the actuator to communicate with a remote server, defined by
	 * the serverName. It is necessary for this server to be set by the framework
	 * using resetRemoteServer afterwards.
	 * 
	 * @param serverName the name of the remote server to contact
	 */
	public XcfSwissRangerControl(String serverName) {
		remoteServerName = serverName;
	}

	@Override
	public void deactivateVirtualLaser() throws IOException {
		Element elem = new Element("deactive");
		Document d = new Document(elem);
		
		try {
			XOPData res;
			synchronized (remoteServerLock) {
				// The method name selects the handler on the server, and the document is the
				// request body.
				res = remoteServer.callMethod("deactivate", new XOPData(d));
			}
			logger.debug(res.getDocument().toString());
		} catch (MethodNotFoundException e) {
			logger.debug("the method is not registered on the server",e);
			throw new IOException(e);
		} catch (UserException e) {
			throw new IOException(e);
		}

	}

	@Override
	public void activateVirtualLaser() throws IOException {
		Element elem = new Element("activate");
		Document d = new Document(elem);
		try {
			XOPData res;
			synchronized (remoteServerLock) {
				res = remoteServer.callMethod("activate", new XOPData(d));
			}
			// Unlike deactivateVirtualLaser, this passes the reply document itself to the logger
			// rather than its toString result.
			logger.debug(res.getDocument());
		} catch (MethodNotFoundException e) {
			logger.debug("the method is not registered on the server",e);
			throw new IOException(e);
		} catch (UserException e) {
			throw new IOException(e);
		}
	}

	@Override
	public Map<String, ErrorHandlingPolicy> getRemoteServerNames() {
		// A new map is built on each call, so a caller that changes it does not affect this
		// object.
		Map<String, ErrorHandlingPolicy> servers = new HashMap<String, ErrorHandlingPolicy>();
		servers.put(remoteServerName, ErrorHandlingPolicy.SELF_HEALING);
		return servers;
	}

	@Override
	public void resetRemoteServer(RemoteServer remoteServer) {
		synchronized (remoteServerLock) {
			this.remoteServer = remoteServer;
		}
	}

	@Override
	public PoseData getRawPosition(int x, int y) throws IOException {
		// Uses the defaults radius 1 and frames 1, the smallest values the four-argument version
		// accepts.
		return getRawPosition(x, y, 1, 1);
	}

	@Override
	public PoseData getRawPosition(int x, int y, int radius) throws IOException {
		return getRawPosition(x, y, radius, 1);
	}

	@Override
	public PoseData getRawPosition(int x, int y, int radius, int frames)
			throws IOException {
		// The check runs before any remote call. For example, radius 0 or frames 0 throws without
		// contacting the server.
		if (radius < 1 || frames < 1) {
			throw new IOException("radius or frames not in range!");
		}
		Element elem = new Element("getRawPosition");
		// Attributes carry decimal strings, so x = 12 is sent as x="12".
		elem.addAttribute(new Attribute("x", Integer.toString(x)));
		elem.addAttribute(new Attribute("y", Integer.toString(y)));
		elem.addAttribute(new Attribute("radius", Integer.toString(radius)));
		elem.addAttribute(new Attribute("frames", Integer.toString(frames)));
		Document d = new Document(elem);
		try {
			XOPData res;
			synchronized (remoteServerLock) {
				res = remoteServer.callMethod("getRawPosition", new XOPData(d));
			}
			logger.debug(res.getDocument().toString());
			// The reply is logged and then parsed into PoseData; a reply that cannot be parsed
			// raises ParsingException, which is rethrown as IOException.
			return PoseData.fromDocument(res.getDocument(), PoseData.class);
		} catch (MethodNotFoundException e) {
			logger.debug("the method is not registered on the server", e);
			throw new IOException(e);
		} catch (UserException e) {
			throw new IOException(e);
		} catch (ParsingException e) {
			throw new IOException(e);
		}

	}

}

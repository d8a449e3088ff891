package de.melvodex.airobots.bonsai.xcf.actuators;

import de.melvodex.airobots.bonsai.actuators.SceneActuator;
import de.melvodex.airobots.bonsai.util.DataConverter;
import de.melvodex.airobots.bonsai.xcf.ActiveMemoryReconnectable;
import de.melvodex.airobots.btl.data.DynamicGridMapData;
import de.melvodex.airobots.btl.data.ObjectPositionData;
import de.melvodex.airobots.btl.data.Type;

import java.io.IOException;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.transport.Attachment;
import net.sf.xcf.transport.XOPData;

import nu.xom.Attribute;
import nu.xom.Document;

import org.apache.log4j.Logger;

/**
 * Writes objects and grid maps into the scene memory. A grid map's cells go with its document as
 * an attachment under the map's uri. An added value keeps the stored document, with its memory id,
 * as its source document; update and removal find the stored document by that id, so they also
 * work on values read from the memory.
 */
public class XcfSceneActuator implements SceneActuator, ActiveMemoryReconnectable {

	/**
	 * Namespace of the id attribute the memory gives each stored document.
	 */
	private static final String NAMESPACE_DBXML = "http://www.sleepycat.com/2002/dbxml";

	private Logger logger = Logger.getLogger(getClass());

	private String memoryName;
	/**
	 * Guards memory; every memory operation holds it.
	 */
	private Object memoryLock = new Object();
	private ActiveMemory memory;

	/**
	 * @param memoryName the name of the scene memory; the memory itself is set by
	 *            resetActiveMemory
	 */
	public XcfSceneActuator(String memoryName) {
		this.memoryName = memoryName;
	}

	/**
	 * Inserts the object.
	 */
	@Override
	public void addObject(ObjectPositionData obj) throws IOException {
		obj.setSourceDocument(insert(new XOPData(obj.toDocument())));
	}

	/**
	 * Replaces the object's stored document.
	 */
	@Override
	public void updateObject(ObjectPositionData obj) throws Type.NoSourceDocumentException,
			IOException {
		obj.setSourceDocument(replace(withId(obj)));
	}

	/**
	 * Inserts the map with its cells.
	 */
	@Override
	public void addGridMap(DynamicGridMapData map) throws IOException {
		map.setSourceDocument(insert(withCells(new XOPData(map.toDocument()), map)));
	}

	/**
	 * Replaces the map's stored document and cells.
	 */
	@Override
	public void updateGridMap(DynamicGridMapData map) throws Type.NoSourceDocumentException,
			IOException {
		map.setSourceDocument(replace(withCells(withId(map), map)));
	}

	/**
	 * Removes the map's stored document.
	 */
	@Override
	public void removeGridMap(DynamicGridMapData map) throws Type.NoSourceDocumentException,
			IOException {
		XOPData data = new XOPData(map.getSourceDocument());
		logger.debug("Removing " + data.getDocumentAsText());
		try {
			synchronized (memoryLock) {
				memory.remove(data);
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * @return the value's document carrying the memory id of its source document
	 */
	private XOPData withId(Type value) throws Type.NoSourceDocumentException {
		Attribute id = value.getSourceDocument().getRootElement().getAttribute("id", NAMESPACE_DBXML);
		Document doc = value.toDocument();
		if (id != null) {
			doc.getRootElement().addAttribute(id.copy());
		}
		return new XOPData(doc);
	}

	/**
	 * @return the data with the map's cells attached under the map's uri
	 */
	private XOPData withCells(XOPData data, DynamicGridMapData map) {
		data.addAttachment(map.getUri(), new Attachment(DataConverter.toByteArray(map.getGridMap())));
		return data;
	}

	/**
	 * @return the stored document
	 */
	private Document insert(XOPData data) throws IOException {
		logger.debug("Inserting " + data.getDocumentAsText());
		try {
			synchronized (memoryLock) {
				return memory.insert(data).getDocument();
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * @return the stored document
	 */
	private Document replace(XOPData data) throws IOException {
		logger.debug("Replacing with " + data.getDocumentAsText());
		try {
			synchronized (memoryLock) {
				return memory.replace(data).getDocument();
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * @return the name of the scene memory
	 */
	@Override
	public String getActiveMemoryName() {
		return memoryName;
	}

	/**
	 * @param activeMemory the scene memory to use from now on
	 */
	@Override
	public void resetActiveMemory(ActiveMemory activeMemory) {
		synchronized (memoryLock) {
			memory = activeMemory;
		}
	}
}

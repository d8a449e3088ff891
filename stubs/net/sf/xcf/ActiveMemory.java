// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.event.MemoryEventAdapter;
import net.sf.xcf.event.MemoryEventListener;
import net.sf.xcf.memory.MemoryAction;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.transport.Attachment;
import net.sf.xcf.transport.XOPData;
import nu.xom.Attribute;
import nu.xom.Document;

import org.apache.log4j.Logger;

/**
 * An XML document store. Each stored document's root element carries the attribute dbxml:id
 * ({@link #DBXML_NAMESPACE}); its attachments are stored with it. After each change the
 * listeners whose filter accepts it get a MemoryEvent, in the changing thread. Once the name is
 * withdrawn, every operation throws MemoryException.
 */
public class ActiveMemory {

	/** Namespace of the id attribute. */
	public static final String DBXML_NAMESPACE = "http://www.sleepycat.com/2002/dbxml";

	private Logger logger = Logger.getLogger(getClass());

	private final String name;
	private final Object lock = new Object();
	private final Map<Integer, XOPData> documents = new HashMap<Integer, XOPData>();
	private final List<MemoryEventListener> listeners = new CopyOnWriteArrayList<MemoryEventListener>();
	private int nextId = 1;
	private boolean serving = true;

	ActiveMemory(String name) {
		this.name = name;
	}

	/**
	 * Stores a copy of the document with its attachments under a new id (1, 2, 3...).
	 *
	 * @param data the document
	 * @return the stored document with its id, and the attachments
	 * @throws MemoryException if there is no document or the memory is withdrawn
	 */
	public XOPData insert(XOPData data) throws MemoryException {
		Document document = copyDocument(data);
		XOPData stored = new XOPData(document);
		copyAttachments(data, stored);
		synchronized (lock) {
			checkServing();
			int id = nextId++;
			document.getRootElement().addAttribute(
					new Attribute("dbxml:id", DBXML_NAMESPACE, Integer.toString(id)));
			documents.put(id, stored);
		}
		notifyListeners(MemoryAction.INSERT, stored);
		return copy(stored);
	}

	/**
	 * Replaces the stored document of the same id, and its attachments, by a copy of these.
	 *
	 * @param data the new document, with the id of the stored one
	 * @return the stored document and attachments
	 * @throws MemoryException if there is no document, no stored one with its id, or the memory is
	 *         withdrawn
	 */
	public XOPData replace(XOPData data) throws MemoryException {
		Document document = copyDocument(data);
		int id = idOf(document);
		XOPData stored = new XOPData(document);
		copyAttachments(data, stored);
		synchronized (lock) {
			checkServing();
			if (!documents.containsKey(id)) {
				throw new MemoryException("No document with id " + id + " in " + name);
			}
			documents.put(id, stored);
		}
		notifyListeners(MemoryAction.REPLACE, stored);
		return copy(stored);
	}

	/**
	 * Removes the stored document of the same id.
	 *
	 * @param data a document with the id of the stored one
	 * @throws MemoryException if there is no document, no stored one with its id, or the memory is
	 *         withdrawn
	 */
	public void remove(XOPData data) throws MemoryException {
		int id = idOf(data.getDocument());
		XOPData removed;
		synchronized (lock) {
			checkServing();
			removed = documents.remove(id);
		}
		if (removed == null) {
			throw new MemoryException("No document with id " + id + " in " + name);
		}
		notifyListeners(MemoryAction.REMOVE, removed);
	}

	/**
	 * @param data a document with the id of a stored one
	 * @return the stored document with the attachments stored with it
	 * @throws MemoryException if there is no document, no stored one with its id, or the memory is
	 *         withdrawn
	 */
	public XOPData getAttachment(XOPData data) throws MemoryException {
		int id = idOf(data.getDocument());
		synchronized (lock) {
			checkServing();
			XOPData stored = documents.get(id);
			if (stored == null) {
				throw new MemoryException("No document with id " + id + " in " + name);
			}
			return copy(stored);
		}
	}

	/**
	 * Adds a listener. A {@link MemoryEventAdapter} gets only the events its filter accepts; other
	 * listeners get every event.
	 *
	 * @param l the listener
	 * @throws MemoryException if the memory is withdrawn
	 */
	public void addListener(MemoryEventListener l) throws MemoryException {
		synchronized (lock) {
			checkServing();
		}
		listeners.add(l);
	}

	/**
	 * Removes a listener; a withdrawn memory has none left.
	 *
	 * @param l the listener
	 */
	public void removeListener(MemoryEventListener l) {
		listeners.remove(l);
	}

	/** Stops serving for good. */
	void withdraw() {
		synchronized (lock) {
			serving = false;
		}
		listeners.clear();
	}

	private void checkServing() throws MemoryException {
		if (!serving) {
			throw new MemoryException("Active memory " + name + " is withdrawn");
		}
	}

	private void notifyListeners(MemoryAction action, XOPData stored) {
		MemoryEvent event = new MemoryEvent(action, copy(stored));
		for (MemoryEventListener listener : listeners) {
			if (listener instanceof MemoryEventAdapter && !((MemoryEventAdapter) listener).accepts(event)) {
				continue;
			}
			try {
				listener.handleEvent(event);
			} catch (RuntimeException e) {
				logger.error("Listener of " + name + " failed", e);
			}
		}
	}

	private static Document copyDocument(XOPData data) throws MemoryException {
		if (data.getDocument() == null) {
			throw new MemoryException("No document");
		}
		return data.getDocument().copy();
	}

	private static void copyAttachments(XOPData from, XOPData to) {
		for (Map.Entry<String, Attachment> entry : from.getAttachments().entrySet()) {
			to.addAttachment(entry.getKey(), entry.getValue());
		}
	}

	private static XOPData copy(XOPData stored) {
		XOPData copy = new XOPData(stored.getDocument().copy());
		copyAttachments(stored, copy);
		return copy;
	}

	private static int idOf(Document document) throws MemoryException {
		if (document == null) {
			throw new MemoryException("No document");
		}
		Attribute id = document.getRootElement().getAttribute("id", DBXML_NAMESPACE);
		if (id == null) {
			throw new MemoryException("Document has no dbxml:id");
		}
		try {
			return Integer.parseInt(id.getValue());
		} catch (NumberFormatException e) {
			throw new MemoryException("Invalid dbxml:id " + id.getValue());
		}
	}

	/**
	 * @return the class and served name
	 */
	public String toString() {
		return "ActiveMemory[" + name + "]";
	}
}

/*
 * Keeps a local copy of the object positions stored in an XCF active memory, keyed by each
 * document's dbxml id, and pushes the whole set to registered listeners after every memory event.
 * The listener built in the constructor forwards events to handleMemoryEvent, and
 * resetActiveMemory attaches it to whichever memory is current. Unlike the grid map sensor, all
 * data come from the XML document itself, with no attachment to fetch. sharedDataLock guards the
 * position map and the listener list, and memoryLock serializes reconnects.
 */
package de.melvodex.airobots.bonsai.xcf.sensors;

import de.melvodex.airobots.bonsai.core.SensorListener;
import de.melvodex.airobots.bonsai.sensors.SceneObjectSensor;
import de.melvodex.airobots.bonsai.sensors.data.ObjectPositionList;
import de.melvodex.airobots.bonsai.xcf.ActiveMemoryReconnectable;
import de.melvodex.airobots.btl.data.ObjectPositionData;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.event.MemoryEventAdapter;
import net.sf.xcf.event.MemoryEventListener;
import net.sf.xcf.memory.MemoryAction;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.xml.XPath;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.ParsingException;

import org.apache.log4j.Logger;

/**
 * This sensor gives access to the scene memory.
 *
 */
public class XcfSceneObjectSensor 
implements ActiveMemoryReconnectable, SceneObjectSensor {

  private Logger logger = Logger.getLogger(getClass());
  private String memoryName = "";
  private Object memoryLock = new Object();
  /**
   * Guards objects and listeners. Listener callbacks run while it is held, so a listener that
   * blocks also holds up readLast and hasNext.
   */
  private Object sharedDataLock = new Object();

  private ActiveMemory memory = null;
  
  public static final String NAMESPACE_DBXML = "http://www.sleepycat.com/2002/dbxml";

  private List<SensorListener<ObjectPositionList>> listeners = 
    new LinkedList<>();

  /**
   * One entry per memory document id; a replace event for an id overwrites its entry.
   */
  private Map<Integer, ObjectPositionData> objects = new HashMap<>();
  
  private MemoryEventListener selfListener;

  /**
   * Create a XCF Active Memory Sensor for the scene objects.
   *
   * @param memoryName Name of the memory.
   */
  public XcfSceneObjectSensor(
      String memoryName) {
    this.memoryName = memoryName;
    logger.debug("Create scene memory sensor for memoryName " + memoryName);

    // Receives every memory action, but only for documents that match the object position base
    // tag.
    selfListener = new MemoryEventAdapter(MemoryAction.ALL,
        new XPath(ObjectPositionData.getBaseTag())) {
        public void handleEvent(MemoryEvent e) {
          XcfSceneObjectSensor.this.handleMemoryEvent(e);
        }
      };
  }

  /**
   * Processes a dbXML Document arrived by the dbXML MemoryListener and
   * send a new ObjectPositionList to all SensorListeners
   */
  private void handleMemoryEvent(MemoryEvent e) 
  {
    try {
      Element root = e.getData().getDocument().getRootElement();
      if (root == null) {
        logger.error("Received Document has no root node");
        return;
      }
      
      ObjectPositionData obj = new ObjectPositionData();
      // The object is parsed before the id check, so a document without an id is parsed and then
      // dropped.
      ObjectPositionData.fromElement(root, obj);
      
      
      // The id must be an attribute in the dbxml namespace; e.g. the value "5" stores the object
      // under key 5.
      Attribute att = root.getAttribute("id", NAMESPACE_DBXML);
      if (att == null) {
        logger.error("Received Document has no xcf id");
        return;
      }
      int id = Integer.parseInt(att.getValue());
      
      synchronized (sharedDataLock) {
        
        MemoryAction action = e.getType();
        // A removal uses only the id; the parsed object is not used in that case.
        if (action == MemoryAction.INSERT || action == MemoryAction.REPLACE) {
          objects.put(id, obj);
        } else if (e.getType() == MemoryAction.REMOVE) {
          objects.remove(id);
        }
        
        
        // Every event triggers a notification, including other action types that leave the map
        // unchanged, and each listener gets a separate list.
        for (SensorListener<ObjectPositionList> listener : listeners) {
          listener.newDataAvailable(makeList(objects.values()));
        }
      }

    } catch (ParsingException ex) {
      // Parse and id errors are logged and the event is dropped, so the stored objects stay as
      // they were.
      logger.error(ex.getMessage());
      logger.debug(ex);
    } catch (NumberFormatException ex) {
      logger.error("Received Document has not a valid xcf id");
      logger.debug(ex);
    } 
  }

  public String getActiveMemoryName() {
    return memoryName;
  }

  public void resetActiveMemory(ActiveMemory activeMemory) {
    synchronized (memoryLock) {
      // memory is assigned before the listener is registered. Every reconnect moves the same
      // selfListener from the earlier memory to the new one.
      if (this.memory != null) {
        this.memory.removeListener(selfListener);
      }
      this.memory = activeMemory;
      
      try {
        memory.addListener(selfListener);
      } catch (MemoryException ex) {
        throw new IllegalStateException("Cannot listen to active memory " + memoryName, ex);
      }
    }
  }

  public Class<ObjectPositionList> getDataType() {
    return ObjectPositionList.class;
  }

  public ObjectPositionList readLast()
    throws IOException, InterruptedException {
      synchronized (sharedDataLock) {
        return makeList(objects.values());
      }
  }

  /**
   * Returns the same snapshot as readLast(), without waiting.
   */
  public ObjectPositionList readLast(long timeout)
    throws IOException, InterruptedException {
      synchronized (sharedDataLock) {
        return makeList(objects.values());
      }
  }

  public boolean hasNext() {
    synchronized (sharedDataLock) {
      // Reports whether any object is stored at all.
      if (objects.size() > 0) {
        return true;
      }
    }
    return false;
  }

  public void addSensorListener(SensorListener<ObjectPositionList> listener) {
    synchronized (sharedDataLock) {
      listeners.add(listener);
    }
  }

  public void removeSensorListener(SensorListener<ObjectPositionList> listener) {
    synchronized (sharedDataLock) {
      listeners.remove(listener);
    }
  }

  /**
   * Builds a new list on every call from the current values.
   */
  private ObjectPositionList makeList(Collection<ObjectPositionData> items) {

      ObjectPositionList list = new ObjectPositionList();
      list.addAll(items);
      return list;
  }
}

/*
 * Mirrors the grid maps stored in an XCF active memory into a local map keyed by each document's
 * id, and pushes the full set to registered listeners after every memory event. A memory event
 * listener is built once in the constructor and attached by resetActiveMemory. It feeds
 * handleMemoryEvent, which decodes the document, loads the float grid from its attachment, updates
 * the map and notifies the listeners. readLast and hasNext read the same local map. memoryLock
 * serializes reconnects, while sharedDataLock guards the map and the listener list.
 */
package de.melvodex.airobots.bonsai.xcf.sensors;

import de.melvodex.airobots.bonsai.core.SensorListener;
import de.melvodex.airobots.bonsai.sensors.SceneGridMapSensor;
import de.melvodex.airobots.bonsai.sensors.data.DynamicGridMapList;
import de.melvodex.airobots.bonsai.util.DataConverter;
import de.melvodex.airobots.bonsai.xcf.ActiveMemoryReconnectable;
import de.melvodex.airobots.btl.data.DynamicGridMapData;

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
import net.sf.xcf.transport.Attachment;
import net.sf.xcf.transport.AttachmentNotFoundException;
import net.sf.xcf.transport.XOPData;
import net.sf.xcf.xml.XPath;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.ParsingException;

import org.apache.log4j.Logger;

/**
 * This sensor gives access to the scene gridmap memory.
 *
 */
public class XcfSceneGridMapSensor 
implements ActiveMemoryReconnectable, SceneGridMapSensor {

  private Logger logger = Logger.getLogger(getClass());
  private String memoryName = "";
  private Object memoryLock = new Object();
  /**
   * Guards maps and listeners; listener callbacks run while it is held.
   */
  private Object sharedDataLock = new Object();

  private ActiveMemory memory = null;
  
  public static final String NAMESPACE_DBXML = "http://www.sleepycat.com/2002/dbxml";

  private List<SensorListener<DynamicGridMapList>> listeners = 
    new LinkedList<>();

  /**
   * Keyed by the dbxml id attribute of each document; it holds only the current state, not a
   * history.
   */
  private Map<Integer, DynamicGridMapData> maps = new HashMap<>();
  
  private MemoryEventListener selfListener;

  /**
   * Create a XCF Active Memory Sensor for the scene grid maps.
   *
   * @param memoryName Name of the memory.
   */
  public XcfSceneGridMapSensor(
      String memoryName) {
    this.memoryName = memoryName;
    logger.debug("Create scene memory sensor for memoryName " + memoryName);

    // Subscribes to every memory action, filtered by an XPath on the grid map base tag; the
    // adapter only forwards to handleMemoryEvent.
    selfListener = new MemoryEventAdapter(MemoryAction.ALL,
        new XPath(DynamicGridMapData.getBaseTag())) {
        public void handleEvent(MemoryEvent e) {
          XcfSceneGridMapSensor.this.handleMemoryEvent(e);
        }
      };
  }

  /**
   * Processes a dbXML Document arrived by the dbXML MemoryListener and
   * send a new DynamicGridMapList to all SensorListeners
   */
  private void handleMemoryEvent(MemoryEvent e) 
  {
    try {
      XOPData data = e.getData();
      Element root = data.getDocument().getRootElement();
      if (root == null) {
        logger.error("Received Document has no root node");
        return;
      }
      
      // The metadata come from the XML, and the grid itself arrives as a binary attachment.
      DynamicGridMapData map = new DynamicGridMapData();
      DynamicGridMapData.fromElement(root, map);
      // A removal needs no grid data, so the attachment is fetched only for the other actions.
      if (e.getType() != MemoryAction.REMOVE)
      {
        // Asks the memory for the attachments of this document and picks the one named by the
        // map's uri; its bytes become the float array of the grid.
        XOPData mapData = memory.getAttachment(data);
        Attachment mapPacket = mapData.getAttachment(map.getUri());
        byte[] bytes = mapPacket.getValue();
        map.setGridMap(DataConverter.toFloatArray(bytes));
      }

      // The id is an attribute in the dbxml namespace, not a plain attribute; when it is missing
      // the event is dropped, after the attachment has already been read.
      Attribute att = root.getAttribute("id", NAMESPACE_DBXML);
      if (att == null) {
        logger.error("Received Document has no xcf id");
        return;
      }
      // For example the value "12" gives key 12; a non-numeric value ends in the
      // NumberFormatException handler.
      int id = Integer.parseInt(att.getValue());
      
      synchronized (sharedDataLock) {
        
        MemoryAction action = e.getType();
        // A replace overwrites the entry under the same id, and removing an unknown id leaves the
        // map unchanged.
        if (action == MemoryAction.INSERT || action == MemoryAction.REPLACE) {
          logger.debug("insert id " + id);
          maps.put(id, map);
        } else if (e.getType() == MemoryAction.REMOVE) {
          logger.debug("remove id " + id);
          maps.remove(id);
        }
        
        
        // Listeners are told after every event, even one that changed nothing, and each gets its
        // own new list built from the current values.
        for (SensorListener<DynamicGridMapList> listener : listeners) {
          listener.newDataAvailable(makeList(maps.values()));
        }
      }

    } catch (ParsingException ex) {
      logger.error(ex.getMessage());
      logger.debug(ex);
    } catch (NumberFormatException ex) {
      logger.error("Received Document has not a valid xcf id");
      logger.debug(ex);
    } catch (AttachmentNotFoundException ex) {
      logger.error(ex.getMessage());
      logger.debug(ex);
      // Rethrown after logging, so it leaves this method and reaches the code that dispatched the
      // event; the other failures end here.
      throw ex;
    } catch (MemoryException ex) {
      logger.error("Error decoding map attachment.");
      logger.debug(ex);
    } 
  }

  public String getActiveMemoryName() {
    return memoryName;
  }

  public void resetActiveMemory(ActiveMemory activeMemory) {
    synchronized (memoryLock) {
      // The listener moves from the earlier memory to the new one.
      if (this.memory != null) {
        this.memory.removeListener(selfListener);
      }
      this.memory = activeMemory;
      
      // If registration fails, memory already points to the new instance but no listener is
      // attached to it.
      try {
        memory.addListener(selfListener);
      } catch (MemoryException ex) {
        throw new IllegalStateException("Cannot listen to active memory " + memoryName, ex);
      }
    }
  }

  public boolean hasNext() {
    synchronized (sharedDataLock) {
      // True once at least one map is stored; it does not track whether the data were already
      // read.
      if (maps.size() > 0) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Copies the given values into a new list, so callers do not get the live values view of the
   * map.
   */
  private DynamicGridMapList makeList(Collection<DynamicGridMapData> items) {

      DynamicGridMapList list = new DynamicGridMapList();
      list.addAll(items);
      return list;
  }

  public Class<DynamicGridMapList> getDataType() {
    return DynamicGridMapList.class;
  }

  public DynamicGridMapList readLast()
    throws IOException, InterruptedException {
      synchronized (sharedDataLock) {
        return makeList(maps.values());
      }
  }

  /**
   * Returns the current snapshot at once, like readLast().
   */
  public DynamicGridMapList readLast(long timeout)
    throws IOException, InterruptedException {
      synchronized (sharedDataLock) {
        return makeList(maps.values());
      }
  }

  public void addSensorListener(SensorListener<DynamicGridMapList> listener) {
    synchronized (sharedDataLock) {
      listeners.add(listener);
    }
  }

  public void removeSensorListener(SensorListener<DynamicGridMapList> listener) {
    synchronized (sharedDataLock) {
      listeners.remove(listener);
    }
  }

}

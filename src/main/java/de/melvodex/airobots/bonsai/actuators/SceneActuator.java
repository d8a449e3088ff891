/*
 * Declares an actuator that adds object positions and dynamic grid maps, updates both, and removes
 * grid maps; every update and removal may also throw Type.NoSourceDocumentException.
 */
package de.melvodex.airobots.bonsai.actuators;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.btl.data.DynamicGridMapData;
import de.melvodex.airobots.btl.data.ObjectPositionData;
import de.melvodex.airobots.btl.data.Type;

import java.io.IOException;

public interface SceneActuator extends Actuator{
	
	void addObject(ObjectPositionData obj) throws IOException;
	  
	  void updateObject(ObjectPositionData obj) throws Type.NoSourceDocumentException, IOException;
	  
	  void addGridMap(DynamicGridMapData map) throws IOException;
	  
	  void updateGridMap(DynamicGridMapData map) throws Type.NoSourceDocumentException, IOException;
	  
	  /**
	   * Grid maps can be removed here, while objects have only add and update operations.
	   */
	  void removeGridMap(DynamicGridMapData map) throws Type.NoSourceDocumentException, IOException;
	  
}

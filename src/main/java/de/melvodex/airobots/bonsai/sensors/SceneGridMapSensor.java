package de.melvodex.airobots.bonsai.sensors;

import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.sensors.data.DynamicGridMapList;

/**
 * A sensor for the grid maps of the scene.
 */
public interface SceneGridMapSensor extends Sensor<DynamicGridMapList>
{
}

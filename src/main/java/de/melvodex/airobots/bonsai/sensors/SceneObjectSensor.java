package de.melvodex.airobots.bonsai.sensors;

import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.sensors.data.ObjectPositionList;

/**
 * A sensor for the objects of the scene.
 */
public interface SceneObjectSensor extends Sensor<ObjectPositionList>
{
}

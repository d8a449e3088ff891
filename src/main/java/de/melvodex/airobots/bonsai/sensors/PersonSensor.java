package de.melvodex.airobots.bonsai.sensors;

import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.sensors.data.PersonList;

/**
 * A sensor for the persons around the robot.
 */
public interface PersonSensor extends Sensor<PersonList>
{
	/**
	 * @return the persons that were seen most recently and are no longer seen
	 */
	PersonList readLastSeenPersons();
}

package de.melvodex.airobots.bonsai.sensors.data;

import de.melvodex.airobots.btl.data.ObjectPositionData;

import java.util.LinkedList;

/**
 * This dummy class implements a data list of {@link ObjectPositionData} for use as
 * a sensor data type in Bonsai.
 *
 */
public class ObjectPositionList extends LinkedList<ObjectPositionData> {

    /**
     * Changing this value stops previously serialized lists from deserializing.
     */
    private static final long serialVersionUID = 4648898503388173826L;

}

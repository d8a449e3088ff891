package de.melvodex.airobots.bonsai.sensors.data;

import de.melvodex.airobots.btl.data.DynamicGridMapData;

import java.util.LinkedList;

/**
 * This dummy class implements a data list of {@link DynamicGridMapData} for use as
 * a sensor data type in Bonsai.
 *
 */
public class DynamicGridMapList extends LinkedList<DynamicGridMapData> {

    /**
     * Changing this value stops previously serialized lists from deserializing.
     */
    private static final long serialVersionUID = 1969653256164420925L;

}

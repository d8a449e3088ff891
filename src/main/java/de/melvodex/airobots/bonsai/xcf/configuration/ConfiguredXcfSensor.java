/*
 * Holds configuration for a sensor fed by an XCF publisher: parseOptions reads the publisher name
 * from an option map, and getSubscribersToInitialize returns it as the single subscriber to set
 * up. Subclasses build the sensor in createInstance, and the data type stays null until
 * setDataType is called.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.core.Sensor;

import java.util.Map;

public abstract class ConfiguredXcfSensor<T> extends ConfiguredXcfCoreObject
{
    public static final String OPTION_PUBLISHER_NAME = "publisherName";

    private Class<T> dataType = null;
    private String publisherName = "";

    public abstract Sensor<T> createInstance();

    /** -configure: "publisher name from server"
    */
    public void parseOptions(Map<String, String> options) throws IllegalArgumentException
    {
        // Without the key, publisherName keeps its previous value, which is the empty string on a
        // new object.
        if (!options.containsKey(OPTION_PUBLISHER_NAME))
        {
            throw new IllegalArgumentException("Publisher name missing in arguments.");
        }

        publisherName = options.get(OPTION_PUBLISHER_NAME);
    }

    /**
     * Always false for this base class.
     */
    public static boolean isSuitableFor(CoreObjectFactory.SensorToConfigure sensor)
    {
        // Abstract class this search over statically implemented methods not
        // possible
        return false;

    }

    public String[] getSubscribersToInitialize()
    {
        return new String[] { publisherName };
    }

    public void setDataType(Class<T> dataTypeClazz)
    {
        this.dataType = dataTypeClazz;
    }

    public Class<T> getDataType()
    {
        return dataType;
    }

    public String getPublisherName()
    {
        return publisherName;
    }
}

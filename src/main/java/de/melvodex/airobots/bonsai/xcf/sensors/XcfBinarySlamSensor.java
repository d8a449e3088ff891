/*
 * BTL publisher sensor for binary SLAM maps. After the base class parses the XML part of a
 * published event, postProcessType reads the attachment named by the parsed object's URI and
 * stores it as a float array on that object.
 */
package de.melvodex.airobots.bonsai.xcf.sensors;

import de.melvodex.airobots.btl.data.BinarySlamMapData;

import java.io.IOException;

import net.sf.xcf.transport.Attachment;
import net.sf.xcf.transport.SerializeException;
import net.sf.xcf.transport.XOPData;

import org.apache.log4j.Logger;

public class XcfBinarySlamSensor extends XcfBtlPublisherSensor<BinarySlamMapData>
{
    private Logger logger = Logger.getLogger(getClass());

    public XcfBinarySlamSensor(String subscriberName)
    {
        super(BinarySlamMapData.class, subscriberName);
    }

    @Override
    protected void postProcessType(XOPData data,
            BinarySlamMapData extractedType) throws IOException
    {
        try {
            Attachment mapPacket = data.getAttachment(extractedType.getUri());
            extractedType.setSlamMap(mapPacket.getAsFloatArray());
        }
        catch (SerializeException e) {
            logger.error("Error decoding slam map attachment.", e);
            // Wrapped as IOException so the base class logs the failure and drops the event.
            throw new IOException(e);
        }
    }
}

/*
 * Receives camera images from an XCF subscriber and converts them into ImageData. A
 * ListenerNotifier registered on the subscriber through resetSubscriber queues every raw publish
 * event. When listeners exist, it also decodes the event and hands the image to each of them.
 * readLast decodes queued events on demand, so an event may be decoded once for listeners and
 * again for a reader. Decoding maps the BTL color space to a plane layout and checks the
 * attachment size against width, height and plane count.
 */
package de.melvodex.airobots.bonsai.xcf.sensors;

import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.core.SensorListener;
import de.melvodex.airobots.bonsai.sensors.data.ImageData;
import de.melvodex.airobots.bonsai.sensors.data.PlaneType;
import de.melvodex.airobots.bonsai.xcf.BoundSynchronizedQueue;
import de.melvodex.airobots.bonsai.xcf.SubscriberReconnectable;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.sf.xcf.Subscriber;
import net.sf.xcf.event.PublishEvent;
import net.sf.xcf.event.PublishEventAdapter;
import net.sf.xcf.event.PublishEventListener;
import net.sf.xcf.event.XcfEvent;
import net.sf.xcf.transport.Attachment;

public class XcfCameraSensor implements Sensor<ImageData>,
        SubscriberReconnectable
{

    private BoundSynchronizedQueue<PublishEvent> queue = new BoundSynchronizedQueue<PublishEvent>() {
        @Override
        public PublishEvent convertFromXcfEvent(XcfEvent e)
        {
            return null;
        }
    };
    private String subscriberName = "";

    private Subscriber subscriber = null;

    /* XCF name for the color space used by the RGB data. */
    private static final String CS_RGB = "rgb";

    /* XCF name for the color space used by the YUV data. */
    private static final String CS_YUV = "yuv";

    /* XCF name for the color space used by the gray scale data. */
    private static final String CS_GRAY = "gray";

    private class ListenerNotifier extends PublishEventAdapter
    {

        @Override
        public void handleEvent(PublishEvent event)
        {
            // Raw events are queued even without listeners, so readLast can serve polling callers.
            queue.push(event);

            // Skips decoding when nobody listens, since readLast decodes on its own.
            if (listeners.isEmpty())
            {
                return;
            }

            // A decoding failure throws IllegalArgumentException out of this handler before any
            // listener is called.
            ImageData image = fromPublishEvent(event);
            for (SensorListener<ImageData> l : listeners)
            {
                l.newDataAvailable(image);
            }
        }
    }

    /*---------------------------------------
     * Members for the SensorListener support.
     *---------------------------------------*/
    private Set<SensorListener<ImageData>> listeners = new CopyOnWriteArraySet<SensorListener<ImageData>>();

    /**
     * One adapter instance is used for both add and remove, so removeListener can find the
     * registered listener.
     */
    private PublishEventListener listenerAdapter = new ListenerNotifier();

    /**
     * Wraps any exception raised while decoding into IllegalArgumentException, which readLast
     * turns into IOException.
     */
    private ImageData fromPublishEvent(PublishEvent event)
            throws IllegalArgumentException
    {
        // HACK to make this easier
        // This automatically falls back to the unknown image type with size
        // of the image data package

        try {
            // extract the btl image from the publish event's xml tree
            de.melvodex.airobots.btl.data.ImageData btlData = new de.melvodex.airobots.btl.data.ImageData();
            de.melvodex.airobots.btl.data.ImageData.fromElement(event.getData().getDocument().getRootElement(), btlData);

            // These defaults cover unknown color spaces, giving UNKNOWN_RAW8 with three planes;
            // only gray switches to one plane.
            int nplanes = 3;
            PlaneType ptype = PlaneType.UNKNOWN_RAW8;

            if (CS_RGB.equals(btlData.getColorspace()))
            {
                ptype = PlaneType.PLANAR_RGB8;
            }
            else if (CS_YUV.equals(btlData.getColorspace()))
            {
                ptype = PlaneType.PLANAR_YUV8;
            }
            else if (CS_GRAY.equals(btlData.getColorspace()))
            {
                ptype = PlaneType.GRAY8;
                nplanes = 1;
            }

            if (nplanes != 1 && nplanes != 3)
            {
                throw new IllegalArgumentException("Expected 1 or 3 planes, not " + nplanes);
            }

            Attachment imagePacket = event.getData().getAttachment(btlData.getUri());
            // Example: a 640x480 rgb image expects 640*480*3 = 921600 bytes.
            int expectedSize = btlData.getWidth() * btlData.getHeight() * nplanes;

            if (imagePacket.getValue().length == expectedSize)
            {
                // Good: return the planar image.
                return new ImageData(btlData.getWidth(), btlData.getHeight(), btlData.getUri(), imagePacket.getValue(), 0, ptype);
            }
            else
            {
                // Bad and ugly: Just send the raw data
                return new ImageData(btlData.getWidth(), btlData.getHeight(), btlData.getUri(), imagePacket.getValue(), imagePacket.getValue().length - expectedSize, ptype);
            }
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Error parsing image from xcf event", e);
        }
    }

    public XcfCameraSensor(String subscriberName)
    {
        this.subscriberName = subscriberName;
    }

    public void addSensorListener(SensorListener<ImageData> listener)
    {
        listeners.add(listener);
    }

    public Class<ImageData> getDataType()
    {
        return ImageData.class;
    }

    public boolean hasNext()
    {
        return queue.hasNext();
    }

    public ImageData readLast() throws IOException, InterruptedException
    {
        try {
            return fromPublishEvent(queue.next());
        }
        catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public ImageData readLast(long timeout) throws IOException,
            InterruptedException
    {
        try {
            PublishEvent event = queue.next(timeout);

            // A null from a timed queue read is passed through as null without decoding.
            if (event == null)
            {
                return null;
            }

            return fromPublishEvent(event);
        }
        catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public void removeSensorListener(SensorListener<ImageData> listener)
    {
        listeners.remove(listener);
    }

    public String getSubscriberName()
    {
        return subscriberName;
    }

    public void resetSubscriber(Subscriber subscriber)
    {
        if (this.subscriber != null)
        {
            // Removes the adapter from the previous subscriber, so a reconnect does not leave it
            // attached to two subscribers.
            this.subscriber.removeListener(listenerAdapter);
        }

        this.subscriber = subscriber;
        this.subscriber.addListener(listenerAdapter);
    }
}

/*
 * Generic sensor that turns XCF publish events into BTL data objects of a given class. The
 * constructor looks up the class's fromDocument(Document, Class) method by reflection. Each event
 * delivered by the subscriber passed to resetSubscriber is parsed through that method, handed to
 * postProcessType, pushed into the queue and sent to every listener. readLast and hasNext read
 * from that queue, so polling callers and listeners see the same stream of objects.
 */
package de.melvodex.airobots.bonsai.xcf.sensors;

import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.core.SensorListener;
import de.melvodex.airobots.bonsai.xcf.BoundSynchronizedQueue;
import de.melvodex.airobots.bonsai.xcf.SubscriberReconnectable;
import de.melvodex.airobots.btl.data.Type;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.sf.xcf.Subscriber;
import net.sf.xcf.event.PublishEvent;
import net.sf.xcf.event.PublishEventAdapter;
import net.sf.xcf.event.XcfEvent;
import net.sf.xcf.transport.XOPData;

import nu.xom.Document;

import org.apache.log4j.Logger;

public class XcfBtlPublisherSensor<T extends Type> extends PublishEventAdapter
        implements Sensor<T>, SubscriberReconnectable
{
    private String subscriberName = "";
    private Logger logger = Logger.getLogger(getClass());
    // -------------- members for the generics solution
    private Class<T> typeClass;
    // -------------- members for the generics solution
    // -------------- members used for the reconnectable interface approach
    private Subscriber subscriber = null;
    // -------------- members used for the reconnectable interface approach

    // members for the reflextion - generics solution.
    private BoundSynchronizedQueue<T> queue = new BoundSynchronizedQueue<T>() {

        @Override
        public T convertFromXcfEvent(XcfEvent event)
        {
            return null;
        }

    };

    private Method fromDocumentMethod = null;
    /**
     * Copy-on-write set: a notification loop iterates over a snapshot, so listeners may be added
     * or removed while events are being delivered.
     */
    private Set<SensorListener<T>> listeners = new CopyOnWriteArraySet<SensorListener<T>>();

    public XcfBtlPublisherSensor(Class<T> typeClass,
            String subscriberName) throws IllegalArgumentException
    {
        this.typeClass = typeClass;
        this.subscriberName = subscriberName;
        try {
            // getMethod finds only public methods, including inherited ones, so a type without a
            // matching one fails at construction rather than on the first event.
            fromDocumentMethod = typeClass.getMethod("fromDocument",
                    Document.class, Class.class);
        }
        catch (SecurityException e) {
            throw new IllegalArgumentException(
                    "Error finding a 'fromDocument' method in the given type "
                            + typeClass + ".", e);
        }
        catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(
                    "Error finding a 'fromDocument' method in the given type "
                            + typeClass + ".", e);
        }

    }

    public void resetSubscriber(Subscriber subscriber)
    {
        logger.info("Reconnecting to new subscriber: " + subscriber);
        // Deregisters from the previous subscriber first, so its events no longer reach this
        // sensor after a reconnect.
        if (this.subscriber != null)
        {
            logger.debug("There was an old subscriber for this sensor. "
                    + "First de-registering from this subscriber.");
            this.subscriber.removeListener(this);
        }

        this.subscriber = subscriber;
        this.subscriber.addListener(this);
    }

    public void addSensorListener(SensorListener<T> listener)
    {
        listeners.add(listener);
    }

    public Class<T> getDataType()
    {
        return typeClass;
    }

    public T readLast() throws IOException, InterruptedException
    {
        logger.debug("Queue size: " + queue.getSize());
        return queue.next();
    }

    @SuppressWarnings("unchecked")
    private T safeExtractType(XOPData data) throws IOException
    {
        Document doc = data.getDocument();
        if (doc == null)
        {
            throw new IOException("Document empty in XOPData: " + data);
        }

        try {
            // Called with a null target, so fromDocument must be static; typeClass is passed as
            // the second argument to match the looked-up signature.
            Object rawResult = fromDocumentMethod.invoke(null, doc, typeClass);
            if (rawResult == null)
            {
                throw new IOException(
                        "fromDocument method has wrong signature or simply returned null.");
            }
            else
            {
                // The hook runs before the object is returned, so queued and delivered objects
                // already carry any post-processed data.
                postProcessType(data, (T) rawResult);
                return (T) rawResult;
            }
        }
        catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        catch (IllegalAccessException e) {
            throw new IOException(e);
        }
        catch (InvocationTargetException e) {
            // An exception thrown inside fromDocument arrives wrapped in
            // InvocationTargetException.
            throw new IOException("Error parsing the document.", e);
        }
        catch (ExceptionInInitializerError e) {
            throw new IOException(e);
        }
    }

    /**
     * Override this method to perform special post processing on the extracted
     * object. An example where this comes in handy is when the BTL type is not
     * a real type, but needs some assistance in terms of attachment parsing.
     */
    protected void postProcessType(XOPData data, T extractedType)
            throws IOException
    {
    }

    public T readLast(long timeout) throws IOException, InterruptedException
    {
        return queue.next(timeout);
    }

    public void removeSensorListener(SensorListener<T> listener)
    {
        listeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    public void handleEvent(PublishEvent event)
    {
        try {
            // Any reflective or parsing failure surfaces here as IOException; the event is then
            // logged and dropped, and neither the queue nor the listeners see it.
            T typeData = safeExtractType(event.getData());
            // The object is queued before any listener runs.
            queue.push(typeData);

            for (SensorListener<T> listener : listeners)
                listener.newDataAvailable(typeData);
        }
        catch (IOException e) {
            logger.error("Error extracting btl type from publisher event data of type "
                    + typeClass.getSimpleName());
            // The full document text is logged only at debug level.
            logger.debug(event.getData().getDocumentAsText(), e);
        }
    }

    public String getSubscriberName()
    {
        return subscriberName;
    }

    public boolean hasNext()
    {
        return queue.hasNext();
    }
}

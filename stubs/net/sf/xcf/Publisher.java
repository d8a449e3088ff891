// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf;

import java.util.ArrayList;
import java.util.List;

import net.sf.xcf.event.PublishEvent;
import net.sf.xcf.transport.XOPData;

import org.apache.log4j.Logger;

/**
 * The sending side of a published name. Made by {@link XcfManager#createPublisher(String)}.
 */
public class Publisher {

	private Logger logger = Logger.getLogger(getClass());

	private final String name;
	private final Object lock = new Object();
	private final List<Subscriber> subscribers = new ArrayList<Subscriber>();
	private boolean serving = true;

	Publisher(String name) {
		this.name = name;
	}

	/**
	 * Delivers a PublishEvent with the data to every listener of every subscriber, in this thread,
	 * before returning. Once the name is withdrawn, nothing is delivered.
	 *
	 * @param data the data to publish (not copied)
	 */
	public void send(XOPData data) {
		List<Subscriber> receivers;
		synchronized (lock) {
			if (!serving) {
				logger.debug("Publisher " + name + " is withdrawn, nothing sent");
				return;
			}
			receivers = new ArrayList<Subscriber>(subscribers);
		}
		PublishEvent event = new PublishEvent(data);
		for (Subscriber subscriber : receivers) {
			subscriber.deliver(event);
		}
	}

	/**
	 * @return the published name
	 */
	public String getName() {
		return name;
	}

	/** A new subscriber receiving from now on. */
	Subscriber subscribe() {
		synchronized (lock) {
			Subscriber subscriber = new Subscriber(this);
			subscribers.add(subscriber);
			return subscriber;
		}
	}

	/** Stops delivering to the subscriber. */
	void unsubscribe(Subscriber subscriber) {
		synchronized (lock) {
			subscribers.remove(subscriber);
		}
	}

	/** Stops delivering for good. */
	void withdraw() {
		synchronized (lock) {
			serving = false;
			subscribers.clear();
		}
	}

	/**
	 * @return the class and published name
	 */
	public String toString() {
		return "Publisher[" + name + "]";
	}
}

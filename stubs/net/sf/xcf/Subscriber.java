// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf;

import java.util.ArrayList;
import java.util.List;

import net.sf.xcf.event.PublishEvent;
import net.sf.xcf.event.PublishEventListener;

import org.apache.log4j.Logger;

/**
 * Client handle of a published name: hands each sent event to its listeners.
 */
public class Subscriber {

	private Logger logger = Logger.getLogger(getClass());

	private final Publisher publisher;
	private final Object lock = new Object();
	private final List<PublishEventListener> listeners = new ArrayList<PublishEventListener>();

	Subscriber(Publisher publisher) {
		this.publisher = publisher;
	}

	/**
	 * @param l receives the events from now on, in the publisher's sending thread
	 */
	public void addListener(PublishEventListener l) {
		synchronized (lock) {
			listeners.add(l);
		}
	}

	/**
	 * @param l a listener added before
	 */
	public void removeListener(PublishEventListener l) {
		synchronized (lock) {
			listeners.remove(l);
		}
	}

	/** Hands the event to each listener; a listener's failure is logged. */
	void deliver(PublishEvent event) {
		List<PublishEventListener> receivers;
		synchronized (lock) {
			receivers = new ArrayList<PublishEventListener>(listeners);
		}
		for (PublishEventListener listener : receivers) {
			try {
				listener.handleEvent(event);
			} catch (RuntimeException e) {
				logger.error("Listener of " + publisher.getName() + " failed", e);
			}
		}
	}

	/** The publisher this subscriber receives from. */
	Publisher getPublisher() {
		return publisher;
	}

	/**
	 * @return the class and published name
	 */
	public String toString() {
		return "Subscriber[" + publisher.getName() + "]";
	}
}

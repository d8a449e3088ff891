package de.melvodex.airobots.bonsai.xcf;

import java.util.LinkedList;

import net.sf.xcf.event.XcfEvent;

/**
 * A thread safe queue of bounded size for data received from XCF. When the queue is full, a new
 * element drops the oldest one, so readers always get the newest data.
 *
 * @param <T> the element type
 */
public abstract class BoundSynchronizedQueue<T> {

	/**
	 * How many elements the queue holds at most.
	 */
	public static final int MAX_SIZE = 1;

	private Object queueLock = new Object();
	private LinkedList<T> elements = new LinkedList<T>();

	/**
	 * Converts an XCF event into an element of this queue.
	 *
	 * @param event the event
	 * @return the element
	 */
	public abstract T convertFromXcfEvent(XcfEvent event);

	/**
	 * Adds an element, dropping the oldest one when the queue is full, and wakes waiting readers.
	 *
	 * @param element the element
	 */
	public void push(T element) {
		synchronized (queueLock) {
			if (elements.size() >= MAX_SIZE) {
				elements.removeFirst();
			}
			elements.addLast(element);
			queueLock.notifyAll();
		}
	}

	/**
	 * Waits for an element and removes it.
	 *
	 * @return the oldest element in the queue
	 * @throws InterruptedException if interrupted while waiting
	 */
	public T next() throws InterruptedException {
		synchronized (queueLock) {
			while (elements.isEmpty()) {
				queueLock.wait();
			}
			return elements.removeFirst();
		}
	}

	/**
	 * Waits at most the given time for an element and removes it.
	 *
	 * @param timeoutMs the time to wait in ms; 0 means do not wait
	 * @return the oldest element in the queue, or null if none came in time
	 * @throws InterruptedException if interrupted while waiting
	 */
	public T next(long timeoutMs) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMs;
		synchronized (queueLock) {
			long remaining = timeoutMs;
			while (elements.isEmpty() && remaining > 0) {
				queueLock.wait(remaining);
				remaining = deadline - System.currentTimeMillis();
			}
			return elements.pollFirst();
		}
	}

	/**
	 * @return true if an element can be taken without waiting
	 */
	public boolean hasNext() {
		synchronized (queueLock) {
			return !elements.isEmpty();
		}
	}

	/**
	 * @return the number of elements in the queue
	 */
	public int getSize() {
		synchronized (queueLock) {
			return elements.size();
		}
	}
}

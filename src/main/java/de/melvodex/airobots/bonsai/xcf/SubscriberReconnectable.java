package de.melvodex.airobots.bonsai.xcf;

import net.sf.xcf.Subscriber;

/**
 * Objects that can be reset after a broken connection to a remote server using an OpenXcf Subscriber
 * can implement this.
 */
public interface SubscriberReconnectable {

	/**
	 * @return the name of the subscriber the reconnectable uses.
	 */
	String getSubscriberName();
	/**
	 * A reconnectable then can use the new subscriber to send/receive data.
	 * @param subscriber the new subscriber
	 */
	void resetSubscriber(Subscriber subscriber);

}

// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf;

import java.util.HashMap;
import java.util.Map;

import net.sf.xcf.naming.NameNotFoundException;

import org.apache.log4j.Logger;

/**
 * Looks up and serves names. All managers share one name table for the whole JVM.
 */
public class XcfManager {

	private Logger logger = Logger.getLogger(getClass());

	private static final Object namesLock = new Object();
	private static final Map<String, Object> servedByName = new HashMap<String, Object>();

	/**
	 * Use {@link #createXcfManager()}.
	 */
	protected XcfManager() {
	}

	/**
	 * @return a manager on the JVM-wide name table
	 */
	public static XcfManager createXcfManager() {
		return new XcfManager();
	}

	/**
	 * @param name a served remote server's name
	 * @return a new client handle
	 * @throws NameNotFoundException if nobody serves the name
	 * @throws InitializeException if the name is served as another kind
	 */
	public RemoteServer createRemoteServer(String name) throws NameNotFoundException,
			InitializeException {
		return new RemoteServer(lookUp(name, Server.class), name);
	}

	/**
	 * @param name a published name
	 * @return a new subscriber, receiving from now on
	 * @throws NameNotFoundException if nobody serves the name
	 * @throws InitializeException if the name is served as another kind
	 */
	public Subscriber createSubscriber(String name) throws NameNotFoundException,
			InitializeException {
		return lookUp(name, Publisher.class).subscribe();
	}

	/**
	 * @param subscriber a subscriber that shall receive nothing more
	 */
	public void deactivate(Subscriber subscriber) {
		subscriber.getPublisher().unsubscribe(subscriber);
	}

	/**
	 * @param name a served active memory's name
	 * @return the memory
	 * @throws NameNotFoundException if nobody serves the name
	 * @throws InitializeException if the name is served as another kind
	 */
	public ActiveMemory createActiveMemory(String name) throws NameNotFoundException,
			InitializeException {
		return lookUp(name, ActiveMemory.class);
	}

	/**
	 * Serves a remote server; register its methods on the result.
	 *
	 * @param name the name
	 * @return the serving side
	 * @throws InitializeException if the name is already served
	 */
	public Server createServer(String name) throws InitializeException {
		return serve(name, new Server(name));
	}

	/**
	 * Serves a published name.
	 *
	 * @param name the name
	 * @return the sending side
	 * @throws InitializeException if the name is already served
	 */
	public Publisher createPublisher(String name) throws InitializeException {
		return serve(name, new Publisher(name));
	}

	/**
	 * Serves a new, empty active memory.
	 *
	 * @param name the name
	 * @return the memory
	 * @throws InitializeException if the name is already served
	 */
	public ActiveMemory serveActiveMemory(String name) throws InitializeException {
		return serve(name, new ActiveMemory(name));
	}

	/**
	 * Takes a served name away; its old handles stop working for good. Serving the name again makes
	 * a new instance.
	 *
	 * @param name the name (nothing happens if it is not served)
	 */
	public void withdraw(String name) {
		Object served;
		synchronized (namesLock) {
			served = servedByName.remove(name);
		}
		if (served instanceof Server) {
			((Server) served).withdraw();
		} else if (served instanceof Publisher) {
			((Publisher) served).withdraw();
		} else if (served instanceof ActiveMemory) {
			((ActiveMemory) served).withdraw();
		} else {
			logger.warn("Cannot withdraw " + name + ": not served");
			return;
		}
		logger.info("Withdrew " + name);
	}

	private <T> T serve(String name, T served) throws InitializeException {
		synchronized (namesLock) {
			if (servedByName.containsKey(name)) {
				throw new InitializeException("Name " + name + " is already served");
			}
			servedByName.put(name, served);
		}
		logger.info("Serving " + served);
		return served;
	}

	private <T> T lookUp(String name, Class<T> kind) throws NameNotFoundException,
			InitializeException {
		Object served;
		synchronized (namesLock) {
			served = servedByName.get(name);
		}
		if (served == null) {
			throw new NameNotFoundException("Nobody serves " + name);
		}
		if (!kind.isInstance(served)) {
			throw new InitializeException("Name " + name + " is served as " + served + ", not as "
					+ kind.getSimpleName());
		}
		return kind.cast(served);
	}
}

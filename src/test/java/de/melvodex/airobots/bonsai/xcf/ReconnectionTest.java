/*
 * Tests how the reconnection managers give their clients working XCF connections again after a
 * served name is withdrawn and then served once more. Client puts every RemoteServer the manager
 * hands it into a queue, so a test can take the first one and then see whether a second one
 * follows. With SELF_HEALING the old handle keeps answering across the gap. With NOTIFYING the
 * call fails and a new handle is handed out. Further tests cover a server set just as a call
 * begins to wait, a subscriber moved to a new publisher, and a person sensor configured from a
 * temporary bonsai.xml that recovers once its memory is served again.
 */
package de.melvodex.airobots.bonsai.xcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import de.melvodex.airobots.bonsai.core.BonsaiManager;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.sensors.data.PersonList;
import de.melvodex.airobots.btl.data.PersonData;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.Publisher;
import net.sf.xcf.RemoteServer;
import net.sf.xcf.Server;
import net.sf.xcf.Subscriber;
import net.sf.xcf.XcfManager;
import net.sf.xcf.event.PublishEvent;
import net.sf.xcf.event.PublishEventAdapter;
import net.sf.xcf.transport.XOPData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reconnection through the XCF stand-in: served names go away and come back.
 */
public class ReconnectionTest {

	/**
	 * The single manager through which each test serves, withdraws and looks up its names.
	 */
	private final XcfManager xcf = XcfManager.createXcfManager();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A reconnectable keeping the last server it was handed. */
	private static class Client implements RemoteServerReconnectable {
		/**
		 * A blocking queue lets a test wait, with take or poll, until the manager's own thread has
		 * handed over a server. Its size counts handovers that have not been taken yet.
		 */
		final LinkedBlockingQueue<RemoteServer> servers = new LinkedBlockingQueue<RemoteServer>();
		/**
		 * The one name this client asks for, mapped to the policy that decides how calls behave
		 * once the connection is lost.
		 */
		final Map<String, ErrorHandlingPolicy> names;

		Client(String name, ErrorHandlingPolicy policy) {
			names = Collections.singletonMap(name, policy);
		}

		public Map<String, ErrorHandlingPolicy> getRemoteServerNames() {
			return names;
		}

		/**
		 * The manager calls this for the first server and again for each reconnection it hands
		 * out. Every call adds one entry to the queue.
		 */
		public void resetRemoteServer(RemoteServer remoteServer) {
			servers.add(remoteServer);
		}
	}

	/**
	 * The method ignores its request and answers with an empty element named after answer, so echo
	 * can tell which server replied from the root element's local name.
	 */
	private void serveEcho(String name, final String answer) throws Exception {
		Server server = xcf.createServer(name);
		server.registerMethod("echo", request -> XOPData.fromString("<" + answer + "/>"));
	}

	private static String echo(RemoteServer server) throws Exception {
		return server.callMethod("echo", new XOPData()).getDocument().getRootElement().getLocalName();
	}

	@Test
	public void selfHealingCallGoesOnAfterServerComesBack() throws Exception {
		serveEcho("healing", "first");
		RemoteServerReconnectableManager manager = new RemoteServerReconnectableManager(xcf, 50);
		Client client = new Client("healing", RemoteServerReconnectable.ErrorHandlingPolicy.SELF_HEALING);
		manager.initializeAndManage(client);
		// take blocks until the manager has handed over the first server.
		RemoteServer server = client.servers.take();
		assertEquals("first", echo(server));

		xcf.withdraw("healing");
		// The name comes back only after 200 ms, so the echo below starts while nothing is served
		// and has to wait rather than fail.
		new Thread(() -> {
			try {
				Thread.sleep(200);
				serveEcho("healing", "second");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		// The call made while the name is away waits for it and is answered by the new server.
		assertEquals("second", echo(server));
		// The queue is still empty after the call, so the recovery did not go through
		// resetRemoteServer but through the handle already held.
		assertEquals(0, client.servers.size());
	}

	@Test(timeout = 10000)
	public void callWithoutServerTakesOneSetJustBeforeItWaits() throws Exception {
		serveEcho("late", "late");
		final RemoteServer late = xcf.createRemoteServer("late");
		// Built with null arguments, the wrapper starts without a server. The override hands one
		// in from another thread right before the inherited wait begins.
		RemoteServer server = new ConnectionErrorResistantRemoteServer(null, null) {
			@Override
			protected void waitForWrappedRemoteServer() throws InterruptedException {
				// the server is set from another thread as the call starts to wait
				Thread reset = new Thread(() -> resetRemoteServer(late));
				reset.start();
				// join waits at most 500 ms for the reset thread. The inherited wait must then
				// return with the server just set; if it kept blocking, the 10 s timeout would end
				// the test.
				reset.join(500);
				super.waitForWrappedRemoteServer();
			}
		};
		assertEquals("late", echo(server));
	}

	@Test
	public void notifyingCallFailsThenNewServerIsHandedOut() throws Exception {
		serveEcho("notifying", "first");
		RemoteServerReconnectableManager manager = new RemoteServerReconnectableManager(xcf, 50);
		Client client = new Client("notifying", RemoteServerReconnectable.ErrorHandlingPolicy.NOTIFYING);
		manager.initializeAndManage(client);
		RemoteServer first = client.servers.take();
		assertEquals("first", echo(first));

		xcf.withdraw("notifying");
		// The name is served again with no pause, so the first handle is stale while the name is
		// already available again.
		serveEcho("notifying", "second");
		try {
			echo(first);
			fail("a call on a lost connection must fail");
		} catch (Ice.ConnectFailedException e) {
			// the caller is told
		}
		// The 2 s bound makes the test fail rather than hang if no second server arrives.
		// assertNotSame shows that a new handle was handed out, not the old one again.
		RemoteServer second = client.servers.poll(2, TimeUnit.SECONDS);
		assertNotSame(first, second);
		assertEquals("second", echo(second));
	}

	@Test
	public void subscriberIsResubscribedWhenPublisherComesBack() throws Exception {
		final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
		final PublishEventAdapter listener = new PublishEventAdapter() {
			@Override
			public void handleEvent(PublishEvent event) {
				received.add(event.getData().getDocument().getRootElement().getLocalName());
			}
		};
		// resetSubscriber moves the listener from the old subscriber to the new one, so messages
		// reach the queue only through the current subscriber.
		SubscriberReconnectable reconnectable = new SubscriberReconnectable() {
			private Subscriber subscriber;

			public String getSubscriberName() {
				return "news";
			}

			public void resetSubscriber(Subscriber newSubscriber) {
				if (subscriber != null) {
					subscriber.removeListener(listener);
				}
				subscriber = newSubscriber;
				subscriber.addListener(listener);
			}
		};
		Publisher publisher = xcf.createPublisher("news");
		SubscriberReconnectableManager manager = new SubscriberReconnectableManager(xcf, 50);
		manager.initializeAndManage(reconnectable);
		publisher.send(XOPData.fromString("<one/>"));
		assertEquals("one", received.poll(1, TimeUnit.SECONDS));

		xcf.withdraw("news");
		// The pauses give the manager's checks time to notice the name is gone and then to
		// subscribe to the new publisher. A message sent before that could be missed, and poll
		// would then return null.
		Thread.sleep(200);
		publisher = xcf.createPublisher("news");
		Thread.sleep(200);
		publisher.send(XOPData.fromString("<two/>"));
		assertEquals("two", received.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void personSensorGetsPersonsAgainWhenMemoryComesBack() throws Exception {
		File configuration = folder.newFile("bonsai.xml");
		Files.writeString(configuration.toPath(), "<bonsai><factory class='de.melvodex.airobots.bonsai.xcf.XcfFactory'/>"
				+ "<sensor key='persons' factory='de.melvodex.airobots.bonsai.xcf.XcfFactory'"
				+ " class='de.melvodex.airobots.bonsai.xcf.sensors.XcfActiveMemoryPersonSensor'"
				+ " dataType='de.melvodex.airobots.bonsai.sensors.data.PersonList'>"
				+ "<option name='memoryName' value='persons'/></sensor></bonsai>");
		// The memory is served before configure and createSensor, so the sensor finds it when it
		// is created.
		xcf.serveActiveMemory("persons");
		BonsaiManager.getInstance().configure(configuration.getPath());
		Sensor<PersonList> persons = BonsaiManager.getInstance().createSensor("persons", PersonList.class);
		final LinkedBlockingQueue<PersonList> received = new LinkedBlockingQueue<PersonList>();
		// Each PersonList the sensor delivers is queued for the polling loop below.
		persons.addSensorListener(list -> received.add(list));

		xcf.withdraw("persons");
		// The factory checks its memories every 5 s: one check finds the name gone.
		Thread.sleep(5500);
		ActiveMemory memory = xcf.serveActiveMemory("persons");
		// The next check hands the new memory to the sensor, which then hears of its persons.
		PersonList list = null;
		// Up to 40 rounds of 200 ms, about 8 s in all. Each round inserts the person again, so
		// that at least one insert comes after the sensor has picked up the new memory.
		for (int i = 0; i < 40 && list == null; i++) {
			memory.insert(new XOPData(new PersonData(8, 1500, 0.25).toDocument()));
			list = received.poll(200, TimeUnit.MILLISECONDS);
		}
		assertNotNull("the sensor never heard of the served memory again", list);
		// The person was built with id 8 and distance 1500, so the list must hold id 8 at that
		// distance.
		assertEquals(1500, list.getPersonById(8).getDistance(), 0);
	}
}

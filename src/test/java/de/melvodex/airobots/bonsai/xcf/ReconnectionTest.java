package de.melvodex.airobots.bonsai.xcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.xcf.Publisher;
import net.sf.xcf.RemoteServer;
import net.sf.xcf.Server;
import net.sf.xcf.Subscriber;
import net.sf.xcf.XcfManager;
import net.sf.xcf.event.PublishEvent;
import net.sf.xcf.event.PublishEventAdapter;
import net.sf.xcf.transport.XOPData;

import org.junit.Test;

/**
 * Reconnection through the XCF stand-in: served names go away and come back.
 */
public class ReconnectionTest {

	private final XcfManager xcf = XcfManager.createXcfManager();

	/** A reconnectable keeping the last server it was handed. */
	private static class Client implements RemoteServerReconnectable {
		final LinkedBlockingQueue<RemoteServer> servers = new LinkedBlockingQueue<RemoteServer>();
		final Map<String, ErrorHandlingPolicy> names;

		Client(String name, ErrorHandlingPolicy policy) {
			names = Collections.singletonMap(name, policy);
		}

		public Map<String, ErrorHandlingPolicy> getRemoteServerNames() {
			return names;
		}

		public void resetRemoteServer(RemoteServer remoteServer) {
			servers.add(remoteServer);
		}
	}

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
		RemoteServer server = client.servers.take();
		assertEquals("first", echo(server));

		xcf.withdraw("healing");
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
		assertEquals(0, client.servers.size());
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
		serveEcho("notifying", "second");
		try {
			echo(first);
			fail("a call on a lost connection must fail");
		} catch (Ice.ConnectFailedException e) {
			// the caller is told
		}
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
		Thread.sleep(200);
		publisher = xcf.createPublisher("news");
		Thread.sleep(200);
		publisher.send(XOPData.fromString("<two/>"));
		assertEquals("two", received.poll(1, TimeUnit.SECONDS));
	}
}

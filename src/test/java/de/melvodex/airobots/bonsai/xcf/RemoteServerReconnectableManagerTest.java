/*
 * Tests for RemoteServerReconnectableManager, run against EasyMock mocks of XcfManager and
 * RemoteServer. initializeXcfType looks up a server by name, and setErrorOnXcfTypeInitialization
 * decides whether a failed lookup throws. initializeAndManage reads a reconnectable's
 * name-to-policy map and hands it one wrapper per server through resetRemoteServer. SELF_HEALING
 * yields a ConnectionErrorResistantRemoteServer, which swaps in a fresh server, either on a failed
 * call or after periodic lookups. NOTIFYING yields a ConnectionErrorNotifyingRemoteServer, which
 * lets the failure reach the caller and then resets the reconnectable with a new wrapper. Several
 * tests sleep for a few check intervals so the manager's periodic lookups can run before mocks are
 * verified.
 */
package de.melvodex.airobots.bonsai.xcf;

import static org.easymock.EasyMock.and;
import static org.easymock.EasyMock.capture;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.expectLastCall;
import static org.easymock.EasyMock.isA;
import static org.easymock.classextension.EasyMock.createMock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Ice.ConnectFailedException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.xcf.RemoteServer;
import net.sf.xcf.XcfManager;
import net.sf.xcf.naming.NameNotFoundException;
import net.sf.xcf.transport.XOPData;

import org.apache.log4j.BasicConfigurator;
import org.easymock.Capture;
import org.easymock.classextension.EasyMock;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RemoteServerReconnectableManagerTest {

  /**
   * Recreated before every test; only the calls recorded before replay are allowed, so any extra
   * lookup fails verification.
   */
  private XcfManager xcfManagerMock;
  private RemoteServerReconnectableManager manager;

  @BeforeClass
  public static void setUpLogging() {
    // Log4j console output, so the manager's logging during reconnect attempts is visible in test
    // runs.
    BasicConfigurator.configure();
  }

  @Before
  public void setUp() throws Exception {
    this.xcfManagerMock = EasyMock.createMock(XcfManager.class);
    // Default manager without an explicit interval; tests that depend on periodic checks replace
    // it with one built with a short interval.
    this.manager = new RemoteServerReconnectableManager(this.xcfManagerMock);
  }

  @Test
  public void initializeRemoteServerCorrect() throws Exception {
    String remoteServerName = "nameMe";
    RemoteServer remoteServerMock = EasyMock.createMock(RemoteServer.class);
    // A lookup that succeeds; verify then fails if the manager skipped the lookup or made it more
    // than once.
    expect(this.xcfManagerMock.createRemoteServer("nameMe"))
            .andReturn(remoteServerMock);
    EasyMock.replay(this.xcfManagerMock);
    manager.initializeXcfType("nameMe");
    EasyMock.verify(this.xcfManagerMock);
  }

  /**
   * A failed lookup must escape as XcfTypeInitializationException when the error flag is on.
   */
  @Test(expected = XcfTypeInitializationException.class)
  public void initializeRemoteServerWrongNameError() throws Exception {
    this.manager.setErrorOnXcfTypeInitialization(true);
    String remoteServerName = "nameMe";
    expect(this.xcfManagerMock.createRemoteServer("nameMe"))
            .andThrow(new NameNotFoundException());
    EasyMock.replay(this.xcfManagerMock);
    this.manager.initializeXcfType("nameMe");
    EasyMock.verify(this.xcfManagerMock);
  }

  @Test
  public void initializeRemoteServerWrongNameNoError() throws Exception {
    // With the flag off, the same failed lookup must be swallowed; the test passes only if no
    // exception escapes.
    this.manager.setErrorOnXcfTypeInitialization(false);
    String remoteServerName = "nameMe";
    expect(this.xcfManagerMock.createRemoteServer("nameMe"))
            .andThrow(new NameNotFoundException());
    EasyMock.replay(this.xcfManagerMock);
    this.manager.initializeXcfType("nameMe");
    EasyMock.verify(this.xcfManagerMock);
  }

  @Test
  public void checkingWorks() throws Exception {
    String remoteServerName = "nameMe";
    RemoteServer remoteServerMock = EasyMock.createMock(RemoteServer.class);
    expect(this.xcfManagerMock.createRemoteServer("nameMe"))
            .andReturn(remoteServerMock).times(2,100);
    EasyMock.replay(this.xcfManagerMock,remoteServerMock);

    // Interval in milliseconds, the same unit as Thread.sleep: with 200 ms and a 500 ms sleep, the
    // initial lookup plus about two periodic checks is expected.
    this.manager = new RemoteServerReconnectableManager(this.xcfManagerMock,
            200);
    this.manager.initializeXcfType("nameMe");

    // Gives the periodic checker time to run before the call counts are verified.
    Thread.sleep(500);
    EasyMock.verify(this.xcfManagerMock,remoteServerMock);
  }

  @Test
  public void reconnectableGetsRemoteServer() throws Exception {
    String remoteServerName = "nameMe";
    RemoteServer remoteServerMock = EasyMock.createMock(RemoteServer.class);
    expect(this.xcfManagerMock.createRemoteServer("nameMe"))
            .andReturn(remoteServerMock).atLeastOnce();

    // set up the reconnectable.
    Map<String, RemoteServerReconnectable.ErrorHandlingPolicy> servers =
            new HashMap<String, RemoteServerReconnectable.ErrorHandlingPolicy>();
    servers.put("nameMe", RemoteServerReconnectable.ErrorHandlingPolicy.SELF_HEALING);
    RemoteServerReconnectable reconnectableMock = EasyMock.createMock(RemoteServerReconnectable.class);
    // andStubReturn allows getRemoteServerNames to be called any number of times without counting
    // toward verification.
    expect(reconnectableMock.getRemoteServerNames()).andStubReturn(servers);

    // Records exactly one reset whose argument only has to be a
    // ConnectionErrorResistantRemoteServer, matching the SELF_HEALING policy.
    reconnectableMock.resetRemoteServer(isA(ConnectionErrorResistantRemoteServer.class));

    EasyMock.replay(this.xcfManagerMock,remoteServerMock,reconnectableMock);

    this.manager.initializeAndManage(reconnectableMock);

    EasyMock.verify(this.xcfManagerMock,remoteServerMock,reconnectableMock);
  }

  @Test
  public void remoteServerResetOnErrorFromCall() throws Exception {
    String remoteServerName = "nameMe";
    RemoteServer firstRemoteServerMock = createMock(RemoteServer.class);
    expect(firstRemoteServerMock.getServerName()).andStubReturn("nameMe");
    RemoteServer secondRemoteServerMock = createMock(RemoteServer.class);
    expect(secondRemoteServerMock.getServerName()).andStubReturn("nameMe");

    expect(this.xcfManagerMock.createRemoteServer("nameMe"))
            .andReturn(firstRemoteServerMock).times(1);
    expect(this.xcfManagerMock.createRemoteServer("nameMe"))
            .andReturn(secondRemoteServerMock).atLeastOnce();

    // set up the reconnectable.
    Map<String, RemoteServerReconnectable.ErrorHandlingPolicy> servers =
            new HashMap<String, RemoteServerReconnectable.ErrorHandlingPolicy>();
    servers.put("nameMe", RemoteServerReconnectable.ErrorHandlingPolicy.SELF_HEALING);
    RemoteServerReconnectable reconnectableMock = EasyMock.createMock(RemoteServerReconnectable.class);
    expect(reconnectableMock.getRemoteServerNames()).andStubReturn(servers);

    Capture<ConnectionErrorResistantRemoteServer> remoteServerCapture =
              new Capture<ConnectionErrorResistantRemoteServer>();
    // The capture keeps the wrapper the manager handed out, so the test can call through it and
    // inspect what it wraps.
    reconnectableMock.resetRemoteServer(and(isA(ConnectionErrorResistantRemoteServer.class), capture(remoteServerCapture)));

    String methodName = "testMethod";
    XOPData requestData = XOPData.fromString("<request/>");
    XOPData resultData = XOPData.fromString("<result/>");
    expect(firstRemoteServerMock.callMethod(methodName, requestData))
            .andThrow(new ConnectFailedException());
    expect(secondRemoteServerMock.callMethod(methodName, requestData))
            .andReturn(resultData);

    EasyMock.replay(this.xcfManagerMock,firstRemoteServerMock,secondRemoteServerMock,reconnectableMock);

    long interval = 100;
    this.manager = new RemoteServerReconnectableManager(this.xcfManagerMock, 100);

    this.manager.initializeXcfType("nameMe");
    this.manager.initializeAndManage(reconnectableMock);

    assertTrue(remoteServerCapture.hasCaptured());
    // Right after setup the wrapper still holds the first server, because no call has failed yet.
    assertEquals(remoteServerCapture.getValue().getWrappedRemoteServer(),firstRemoteServerMock);

    // This call fails on the first server; the wrapper must fetch the second server and retry, so
    // the caller receives the result with no exception.
    XOPData result = remoteServerCapture.getValue().callMethod(methodName,requestData);
    assertEquals(resultData, result);
    // The same wrapper object now holds the replacement, so the reconnectable never needs a second
    // reset.
    assertEquals(secondRemoteServerMock, remoteServerCapture.getValue().getWrappedRemoteServer());

    EasyMock.verify(this.xcfManagerMock,firstRemoteServerMock,secondRemoteServerMock,reconnectableMock);
  }

  @Test
  public void remoteServerResetWithoutCall() throws Exception {
    String remoteServerName = "nameMe";
    RemoteServer firstRemoteServerMock = createMock(RemoteServer.class);
    expect(firstRemoteServerMock.getServerName()).andStubReturn("nameMe");
    RemoteServer secondRemoteServerMock = createMock(RemoteServer.class);
    expect(secondRemoteServerMock.getServerName()).andStubReturn("nameMe");

    expect(this.xcfManagerMock.createRemoteServer("nameMe"))
            .andReturn(firstRemoteServerMock).times(4);
    expect(this.xcfManagerMock.createRemoteServer("nameMe"))
            .andThrow(new NameNotFoundException()).times(3);
    expect(this.xcfManagerMock.createRemoteServer("nameMe"))
            .andReturn(secondRemoteServerMock).atLeastOnce();

    // set up the reconnectable.
    Map<String, RemoteServerReconnectable.ErrorHandlingPolicy> servers =
            new HashMap<String, RemoteServerReconnectable.ErrorHandlingPolicy>();
    servers.put("nameMe", RemoteServerReconnectable.ErrorHandlingPolicy.SELF_HEALING);
    RemoteServerReconnectable reconnectableMock = EasyMock.createMock(RemoteServerReconnectable.class);
    expect(reconnectableMock.getRemoteServerNames()).andStubReturn(servers);

    Capture<ConnectionErrorResistantRemoteServer> remoteServerCapture =
              new Capture<ConnectionErrorResistantRemoteServer>();
    reconnectableMock.resetRemoteServer(and(isA(ConnectionErrorResistantRemoteServer.class), capture(remoteServerCapture)));
    EasyMock.replay(this.xcfManagerMock,firstRemoteServerMock,secondRemoteServerMock,reconnectableMock);

    long interval = 100;
    this.manager = new RemoteServerReconnectableManager(this.xcfManagerMock, 100);

    this.manager.initializeXcfType("nameMe");
    this.manager.initializeAndManage(reconnectableMock);

    assertEquals(firstRemoteServerMock,remoteServerCapture.getValue().getWrappedRemoteServer());
    // 10 intervals of 100 ms give the checker room to use up the 7 scripted answers and reach the
    // second server without any call through the wrapper.
    Thread.sleep(10*interval);
    // Verify runs first, proving the second server was created at least once before its presence
    // in the wrapper is asserted.
    EasyMock.verify(this.xcfManagerMock,firstRemoteServerMock,secondRemoteServerMock,reconnectableMock);
    assertEquals(secondRemoteServerMock,remoteServerCapture.getValue().getWrappedRemoteServer());
  }

  @Test
  public void multipleRemoteServersPerReconnectable() throws Exception {
    String remoteServerName1 = "server1abc";
    String remoteServerName2 = "foobar";
    RemoteServer firstRemoteServerMock = createMock(RemoteServer.class);
    expect(firstRemoteServerMock.getServerName()).andStubReturn("server1abc");
    RemoteServer secondRemoteServerMock = createMock(RemoteServer.class);
    expect(secondRemoteServerMock.getServerName()).andStubReturn("foobar");

    // Each name is looked up exactly once; the two wrappers must come from separate lookups, not a
    // shared one.
    expect(this.xcfManagerMock.createRemoteServer("server1abc"))
            .andReturn(firstRemoteServerMock);
    expect(this.xcfManagerMock.createRemoteServer("foobar"))
            .andReturn(secondRemoteServerMock);

    // set up the reconnectable.
    Map<String, RemoteServerReconnectable.ErrorHandlingPolicy> servers =
            new HashMap<String, RemoteServerReconnectable.ErrorHandlingPolicy>();
    servers.put("server1abc", RemoteServerReconnectable.ErrorHandlingPolicy.SELF_HEALING);
    servers.put("foobar", RemoteServerReconnectable.ErrorHandlingPolicy.SELF_HEALING);

    RemoteServerReconnectable reconnectableMock = EasyMock.createMock(RemoteServerReconnectable.class);
    expect(reconnectableMock.getRemoteServerNames()).andStubReturn(servers);

    Capture<ConnectionErrorResistantRemoteServer> remoteServerCapture1 =
              new Capture<ConnectionErrorResistantRemoteServer>();
    // Two matching reset expectations with two captures: each reset fills one capture, so both
    // must hold a value after verification.
    reconnectableMock.resetRemoteServer(and(isA(ConnectionErrorResistantRemoteServer.class), capture(remoteServerCapture1)));
    Capture<ConnectionErrorResistantRemoteServer> remoteServerCapture2 =
              new Capture<ConnectionErrorResistantRemoteServer>();
    reconnectableMock.resetRemoteServer(and(isA(ConnectionErrorResistantRemoteServer.class), capture(remoteServerCapture2)));

    EasyMock.replay(this.xcfManagerMock,firstRemoteServerMock,secondRemoteServerMock,reconnectableMock);

    this.manager.initializeXcfType("server1abc");
    this.manager.initializeXcfType("foobar");
    this.manager.initializeAndManage(reconnectableMock);

    EasyMock.verify(this.xcfManagerMock,firstRemoteServerMock,secondRemoteServerMock,reconnectableMock);

    assertTrue(remoteServerCapture1.hasCaptured());
    assertTrue(remoteServerCapture2.hasCaptured());

    // HashMap iteration order is not fixed, so the test checks that the two wrappers cover both
    // servers in any order instead of pairing captures with names.
    boolean containsFirst = false;
    boolean containsSecond = false;
    List<ConnectionErrorResistantRemoteServer> capturedServers =
            new LinkedList<ConnectionErrorResistantRemoteServer>();
    capturedServers.add(remoteServerCapture1.getValue());
    capturedServers.add(remoteServerCapture2.getValue());
    for (ConnectionErrorResistantRemoteServer server : capturedServers) {
      if (((RemoteServer)server.getWrappedRemoteServer()).equals(firstRemoteServerMock))
        containsFirst = true;
      if (((RemoteServer)server.getWrappedRemoteServer()).equals(secondRemoteServerMock))
        containsSecond = true;
    }
    assertTrue(containsFirst);
    assertTrue(containsSecond);
  }

  @Test
  public void directNotificationReset() throws Exception {
    String remoteServerName = "nameMe";
    RemoteServer firstRemoteServerMock = createMock(RemoteServer.class);
    expect(firstRemoteServerMock.getServerName()).andStubReturn("nameMe");
    RemoteServer secondRemoteServerMock = createMock(RemoteServer.class);
    expect(secondRemoteServerMock.getServerName()).andStubReturn("nameMe");

    expect(this.xcfManagerMock.createRemoteServer("nameMe"))
            .andReturn(firstRemoteServerMock).times(1);
    expect(this.xcfManagerMock.createRemoteServer("nameMe"))
            .andReturn(secondRemoteServerMock).atLeastOnce();

    // set up the reconnectable.
    Map<String, RemoteServerReconnectable.ErrorHandlingPolicy> servers =
            new HashMap<String, RemoteServerReconnectable.ErrorHandlingPolicy>();
    // NOTIFYING switches the manager to notifying wrappers, which report failures instead of
    // retrying on their own.
    servers.put("nameMe", RemoteServerReconnectable.ErrorHandlingPolicy.NOTIFYING);
    RemoteServerReconnectable reconnectableMock = EasyMock.createMock(RemoteServerReconnectable.class);
    expect(reconnectableMock.getRemoteServerNames()).andStubReturn(servers);

    Capture<ConnectionErrorNotifyingRemoteServer> firstRemoteServerCapture =
              new Capture<ConnectionErrorNotifyingRemoteServer>();
    // once() makes the first reset fill only firstRemoteServerCapture; every later reset falls
    // through to the atLeastOnce expectation and its capture.
    reconnectableMock.resetRemoteServer(and(isA(ConnectionErrorNotifyingRemoteServer.class), capture(firstRemoteServerCapture)));
    expectLastCall().once();
    Capture<ConnectionErrorNotifyingRemoteServer> secondRemoteServerCapture =
              new Capture<ConnectionErrorNotifyingRemoteServer>();
    reconnectableMock.resetRemoteServer(and(isA(ConnectionErrorNotifyingRemoteServer.class), capture(secondRemoteServerCapture)));
    expectLastCall().atLeastOnce();

    String methodName = "testMethod";
    XOPData requestData = XOPData.fromString("<request/>");
    XOPData resultData = XOPData.fromString("<result/>");
    expect(firstRemoteServerMock.callMethod(methodName, requestData))
            .andThrow(new ConnectFailedException());
    expect(secondRemoteServerMock.callMethod(methodName, requestData))
            .andReturn(resultData).atLeastOnce();

    EasyMock.replay(this.xcfManagerMock,firstRemoteServerMock,secondRemoteServerMock,reconnectableMock);

    long interval = 100;
    // 100 ms interval; the later sleep of 4 intervals gives the manager time to act on the failure
    // notice.
    this.manager = new RemoteServerReconnectableManager(this.xcfManagerMock, 100);

    this.manager.initializeXcfType("nameMe");
    this.manager.initializeAndManage(reconnectableMock);

    // the first call fails and triggers the notification
    try {
      assertTrue(firstRemoteServerCapture.hasCaptured());
      RemoteServer capturedServer = firstRemoteServerCapture.getValue();
      // The notifying wrapper lets the ConnectFailedException reach the caller; the failure is
      // what makes the manager rebuild the server.
      XOPData result = capturedServer.callMethod(methodName, requestData);
      // fail throws an AssertionError, which is not an Exception, so the catch below does not hide
      // a call that wrongly succeeded.
      fail("first call to this must fail");
    } catch (Exception e) {
      // intended outcome
    }

    // Waits for the manager to look the name up again and call resetRemoteServer with a new
    // wrapper around the second server.
    Thread.sleep(4 * interval);
    assertTrue(secondRemoteServerCapture.hasCaptured());
    RemoteServer capturedServer = secondRemoteServerCapture.getValue();
    // Unlike the self-healing case, the call goes through a different wrapper object, the one from
    // the second reset.
    XOPData result = capturedServer.callMethod(methodName, requestData);
    assertEquals(resultData, result);

    EasyMock.verify(this.xcfManagerMock,firstRemoteServerMock,secondRemoteServerMock,reconnectableMock);
    System.out.println(System.identityHashCode(firstRemoteServerCapture.getValues().get(0)));
    // The first wrapper still holds the failed server: a notifying wrapper is replaced as a whole,
    // not updated in place.
    assertEquals(firstRemoteServerCapture.getValue().getWrappedRemoteServer(),firstRemoteServerMock);
    assertEquals(secondRemoteServerCapture.getValue().getWrappedRemoteServer(),secondRemoteServerMock);
  }

}

package de.melvodex.airobots.bonsai.xcf;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.sf.xcf.AsyncCallback;
import net.sf.xcf.MethodNotFoundException;
import net.sf.xcf.RemoteServer;
import net.sf.xcf.UserException;
import net.sf.xcf.XcfException;
import net.sf.xcf.event.Xcf1Signature;
import net.sf.xcf.event.system.SystemEventListener;
import net.sf.xcf.ice.XCF.Remote.ServerPrx;
import net.sf.xcf.transport.XOPData;

import org.apache.log4j.Logger;

/**
 * A RemoteServer implementation that can wrap another remote server and do some
 * nice management of the wrapped server. Right now it offers reconnection on
 * failure.
 * 
 * 
 */
public abstract class RemoteServerWrapper extends RemoteServer {

	/**
	 * Strings to use in getMethod for methods that can be used when having the
	 * RemoteServer method to use inside String typed variable.
	 */
	protected enum RemoteServerMethod {
		/**
		 * Each constant pairs a method name with its exact parameter types, because the four
		 * callMethod overloads share one name and can only be told apart by signature.
		 */
		ACTIVATE("activate"),
		DEACTIVATE("deactivate"),
		ADD_LISTENER("addListener", SystemEventListener.class),
		REMOVE_LISTENER("removeListener", SystemEventListener.class),

		NORMAL_CALL_METHOD("callMethod", String.class, XOPData.class),
		CALL_METHOD_CALLBACK("callMethod", String.class, XOPData.class,
				AsyncCallback.class),
		CALL_METHOD_XCF1_CALLBACK("callMethod", String.class, XOPData.class,
				Xcf1Signature.class, AsyncCallback.class),
		CALL_METHOD_XCF1("callMethod", String.class, XOPData.class,
				Xcf1Signature.class),

		GET_METHODS("getMethods"),

		GET_SERVER_NAME("getServerName");

		private String methodName;
		private Class<?>[] signature;

		RemoteServerMethod(String methodName, Class<?>... signature) {
			this.methodName = methodName;
			this.signature = signature;
		}

		String getMethodName() {
			return methodName;
		}

		Class<?>[] getSignature() {
			return signature;
		}

		@Override
		public String toString() {
			StringBuilder signatureBuilder = new StringBuilder();
			for (Class<?> c : signature) {
				signatureBuilder.append(c.getSimpleName());
				signatureBuilder.append(", ");
			}

			// A length above 2 means at least one type was appended, so the trailing ", " is cut
			// off. ADD_LISTENER gives "ADD_LISTENER[methodName = addListener, signature =
			// SystemEventListener]", while ACTIVATE gives "signature = ]".
			if (signatureBuilder.length() > 2) {
				CharSequence sig = signatureBuilder.subSequence(0,
						signatureBuilder.length() - 2);

				return super.toString() + "[methodName = " + methodName
						+ ", signature = " + sig + "]";
			} else {
				return super.toString() + "[methodName = " + methodName
						+ ", signature = " + signatureBuilder.toString() + "]";
			}
		}
	}

	// ======== fields and contructor ========
	// ========================================
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Name of the RemoteServer call method.
	 */
	private static final String CALL_METHOD_NAME = "callMethod";

	/**
	 * Manager to report a failing remote server to.
	 */
	private RemoteServerReconnectableManager manager;

	private static final String REFLECTION_ERROR_MESSAGE = "Cannot access RemoteServer methods via reflection"
			+ " as expected. Either RemoteServer API has "
			+ "changed or this is a serious programming "
			+ "error.";

	protected RemoteServerWrapper(RemoteServer wrappedServer,
			RemoteServerReconnectableManager manager) {
		// The base class gets no server of its own; every RemoteServer operation below is
		// forwarded to the wrapped server.
		super(null, null);

		logger.debug("Constructor called");

		// A null server is allowed here; calls then block until resetRemoteServer supplies one.
		if (wrappedServer != null) {
			resetRemoteServer(wrappedServer);
		}

		// The manager is assigned only after the first reset, so a postProcessServerReset override
		// run from this constructor sees getManager() return null.
		this.manager = manager;
	}

	// ======== utility methods ========
	// =================================

	protected abstract Object reflectiveCallMethod(RemoteServerMethod method,
			Object... args) throws RuntimeException, UserException,
			MethodNotFoundException;

	// ======== methods and to use in derived implementations ========
	// ===============================================================

	protected Method getMethod(RemoteServerMethod method) {
		// Returns null for every key until the first server has been set.
		return methodsByUniqueName.get(method);
	}

	protected Object invokeWrappedServerMethod(RemoteServerMethod method,
			Object... args) throws InvocationTargetException, RuntimeException {
		logger.debug("Calling " + method + " with arguments " + Arrays.toString(args));
		// Without a server, the call blocks until a reset sets one. An interrupt arrives as a
		// UserException wrapped in InvocationTargetException. The server and its method are read
		// under the same lock as the check, so a reset cannot come in between.
		final RemoteServer server;
		final Method m;
		synchronized (getRemoteServerLock()) {
			while (getWrappedRemoteServer() == null) {
				try {
					waitForWrappedRemoteServerAsUserException();
				} catch (UserException e) {
					throw new InvocationTargetException(e);
				}
			}
			server = getWrappedRemoteServer();
			m = getMethod(method);
		}

		assert m != null : "After the first remote server was set, "
				+ "all methods must be known.";
		try {
			// Exceptions thrown by the wrapped method come out as InvocationTargetException. Wrong
			// argument types throw IllegalArgumentException, which passes through unchecked.
			return m.invoke(server, args);
			// NOTE: IllegalArgumentException is a RuntimeException
		} catch (final IllegalAccessException e) {
			logger.fatal(REFLECTION_ERROR_MESSAGE, e);
			// With assertions enabled this fails at once; without them, the RuntimeException below
			// is thrown.
			assert false;
			throw new RuntimeException(e);
		}
	}

	/**
	 * Throws the cause of a failed call on the wrapped server as the RemoteServer methods declare
	 * it: unchecked ones, UserException and MethodNotFoundException as they are, others wrapped in
	 * a UserException.
	 */
	protected static Object rethrowCause(InvocationTargetException e)
			throws UserException, MethodNotFoundException {
		final Throwable cause = e.getCause();
		if (cause instanceof RuntimeException) {
			throw (RuntimeException) cause;
		} else if (cause instanceof Error) {
			throw (Error) cause;
		} else if (cause instanceof UserException) {
			throw (UserException) cause;
		} else if (cause instanceof MethodNotFoundException) {
			throw (MethodNotFoundException) cause;
		}
		throw new UserException(cause);
	}

	/**
	 * For RemoteServer methods that declare no checked exceptions. A UserException or
	 * MethodNotFoundException is logged and turned into null (when assertions are off), while
	 * runtime exceptions still propagate.
	 */
	protected Object callWithoutException(RemoteServerMethod method,
			Object... args) {
		try {
			return reflectiveCallMethod(method, args);
		} catch (final UserException e) {
			logger.fatal("Must not be thrown here", e);
			assert false : "Must not be thrown here";
			return null;
		} catch (final MethodNotFoundException e) {
			logger.fatal("Must not be thrown here", e);
			assert false : "Must not be thrown here";
			return null;
		}
	}

	// ======== protected methods and fields to use in derived
	// ======== implementations
	// ========================================================

	private Object remoteServerLock = new Object();

	/**
	 * Exposed so subclasses can synchronize with resets and with the waits that resetRemoteServer
	 * wakes through notifyAll.
	 */
	protected Object getRemoteServerLock() {
		return remoteServerLock;
	}

	protected RemoteServer getWrappedRemoteServer() {
		synchronized (remoteServerLock) {
			return wrappedRemoteServer;
		}
	}

	/**
	 * Marks the wrapped server (has to be not null) as disconnected with the
	 * {@link RemoteServerReconnectableManager}.
	 */
	protected void markWrappedServerAsDisconnected() {
		// Reads the field without the lock and calls the wrapped server directly. A null wrapped
		// server gives a NullPointerException.
		manager.markRemoteServerAsDisconnected(wrappedRemoteServer
				.getServerName());
	}

	protected RemoteServerReconnectableManager getManager() {
		return manager;
	}

	// ======== private methods and fields to implement the internals
	// ======== of this remote server wrapper
	// ========================================================
	private Map<RemoteServerMethod, Method> methodsByUniqueName = new HashMap<RemoteServerMethod, Method>();

	private RemoteServer wrappedRemoteServer = null;

	void resetRemoteServer(RemoteServer remoteServer) {
		logger.info("Received new remote server to decorate: " + remoteServer);
		// The server, the method map and postProcessServerReset are all updated under one lock, so
		// waiters woken at the end see the complete new state.
		synchronized (getRemoteServerLock()) {
			wrappedRemoteServer = remoteServer;

			try {
				// fill the map of the methods from the wrapped server
				for (RemoteServerMethod methodKey : RemoteServerMethod.values()) {
					// Methods are looked up on the runtime class of each new server, and every key
					// is overwritten on each reset. Only public methods can be found this way.
					methodsByUniqueName.put(methodKey, wrappedRemoteServer
							.getClass().getMethod(methodKey.getMethodName(),
									methodKey.getSignature()));
				}
			} catch (final SecurityException e) {
				logger.fatal(REFLECTION_ERROR_MESSAGE, e);
				assert false;
				throw new RuntimeException(REFLECTION_ERROR_MESSAGE, e);
			} catch (final NoSuchMethodException e) {
				logger.fatal(REFLECTION_ERROR_MESSAGE, e);
				assert false;
				throw new RuntimeException(REFLECTION_ERROR_MESSAGE, e);
			} catch (final NullPointerException e) {
				logger.fatal(REFLECTION_ERROR_MESSAGE, e);
				assert false;
				throw new RuntimeException(REFLECTION_ERROR_MESSAGE, e);
			}

			// Runs while still holding the lock and before waiting threads are woken.
			postProcessServerReset();

			logger.debug("Notifying waiting thread for new remote server.");
			remoteServerLock.notifyAll();
		}
	}

	/**
	 * Hook for subclasses; it may run from the constructor, before subclass fields are
	 * initialized.
	 */
	protected void postProcessServerReset() {
	}

	protected void waitForWrappedRemoteServer() throws InterruptedException {
		logger.debug("waiting for new remote server to retry call again.");
		// waiting requires holding the monitor of the lock
		synchronized (getRemoteServerLock()) {
			// A single wait that returns on the next notifyAll on this lock; it does not check
			// whether a server is now set.
			getRemoteServerLock().wait();
		}
	}

	protected void waitForWrappedRemoteServerAsUserException()
			throws UserException {
		try {
			waitForWrappedRemoteServer();
		} catch (final InterruptedException e) {
			throw new UserException(e);
		}
	}

	protected ServerPrx getServer() {
		return null;
	}

	protected void setServer(ServerPrx s) {
	}

	// ======== methods to implement the RemoteServer functionality
	// ======== and to call the wrapped remote server when it is set
	// ===============================================================
	public void activate() throws XcfException {
		// Routed through reflectiveCallMethod so its checked exceptions reach the caller as
		// declared.
		reflectiveCallMethod(RemoteServerMethod.ACTIVATE);
	}

	@Override
	public void addListener(SystemEventListener l) {
		callWithoutException(RemoteServerMethod.ADD_LISTENER, l);
	}

	@Override
	public void callMethod(String method, XOPData d, AsyncCallback cb)
			throws MethodNotFoundException, UserException {
		reflectiveCallMethod(RemoteServerMethod.CALL_METHOD_CALLBACK, method,
				d, cb);
	}

	public void callMethod(String method, XOPData d, Xcf1Signature s,
			AsyncCallback cb) throws MethodNotFoundException, UserException {
		reflectiveCallMethod(RemoteServerMethod.CALL_METHOD_XCF1_CALLBACK,
				method, d, s, cb);
	}

	public XOPData callMethod(String method, XOPData d, Xcf1Signature s)
			throws MethodNotFoundException, UserException {
		return (XOPData) reflectiveCallMethod(
				RemoteServerMethod.CALL_METHOD_XCF1, method, d, s);
	}

	@Override
	public XOPData callMethod(String method, XOPData d)
			throws MethodNotFoundException, UserException {
		return (XOPData) reflectiveCallMethod(
				RemoteServerMethod.NORMAL_CALL_METHOD, method, d);
	}

	@Override
	public void deactivate() {
		callWithoutException(RemoteServerMethod.DEACTIVATE);
	}

	@Override
	public boolean equals(Object obj) {
		// Identity equality only: two wrappers around the same server are not equal. This matches
		// hashCode below.
		if (this == obj) {
			return true;
		} else {
			return false;
		}
	}

	public Map getMethods() {
		// Null if callWithoutException swallowed an exception.
		return (Map) callWithoutException(RemoteServerMethod.GET_METHODS);
	}

	@Override
	public String getServerName() {
		return (String) callWithoutException(RemoteServerMethod.GET_SERVER_NAME);
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public void removeListener(SystemEventListener l) {
		callWithoutException(RemoteServerMethod.REMOVE_LISTENER, l);
	}

	@Override
	public String toString() {
		// Locked so the name is built from one consistent value of the wrapped server.
		synchronized (remoteServerLock) {
			String wrapped = "null";
			if (wrappedRemoteServer != null) {
				wrapped = wrappedRemoteServer.toString();
			}
			return this.getClass().getSimpleName() + ": " + wrapped;
		}
	}
}

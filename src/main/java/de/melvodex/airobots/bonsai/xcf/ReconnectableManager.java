package de.melvodex.airobots.bonsai.xcf;

import java.util.Collections;
import java.util.Set;

/**
 * Base of the managers that create XCF types by name and hand them to reconnectables, again
 * after each reconnection.
 *
 * @param <T> the kind of reconnectable managed
 */
public abstract class ReconnectableManager<T> {

	private volatile boolean errorOnXcfTypeInitialization = false;

	/**
	 * @param error true: a name that cannot be initialized now throws; false: it is retried later
	 */
	public void setErrorOnXcfTypeInitialization(boolean error) {
		this.errorOnXcfTypeInitialization = error;
	}

	/**
	 * @return whether a failed initialization throws
	 */
	public boolean isErrorOnXcfTypeInitialization() {
		return errorOnXcfTypeInitialization;
	}

	/**
	 * Initializes the XCF types with the given names.
	 *
	 * @param names the names
	 * @throws XcfTypeInitializationException if a type cannot be initialized and the flag is set
	 */
	public abstract void initializeXcfTypes(Set<String> names)
			throws XcfTypeInitializationException;

	/**
	 * Hands the reconnectable its XCF types and keeps it up to date after reconnections.
	 *
	 * @param reconnectable the reconnectable
	 * @throws XcfTypeInitializationException if a type cannot be initialized and the flag is set
	 */
	public abstract void initializeAndManage(T reconnectable)
			throws XcfTypeInitializationException;

	/**
	 * Initializes the XCF type with the given name.
	 *
	 * @param name the name
	 * @throws XcfTypeInitializationException if it cannot be initialized and the flag is set
	 */
	public void initializeXcfType(String name) throws XcfTypeInitializationException {
		initializeXcfTypes(Collections.singleton(name));
	}
}

package de.melvodex.airobots.bonsai.xcf;

/**
 * Thrown when an XCF type (remote server, subscriber, ...) could not be initialized.
 */
public class XcfTypeInitializationException extends Exception {

	private static final long serialVersionUID = 2787134870914164571L;

	/**
	 * @param message what failed
	 * @param cause the underlying error
	 */
	public XcfTypeInitializationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause the underlying error
	 */
	public XcfTypeInitializationException(Throwable cause) {
		super(cause);
	}
}

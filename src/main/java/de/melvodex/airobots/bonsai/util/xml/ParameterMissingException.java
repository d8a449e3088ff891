/*
 * Checked exception the XML decoding helpers throw when a required attribute or an XPath query
 * result is absent.
 */
package de.melvodex.airobots.bonsai.util.xml;

public class ParameterMissingException extends Exception {

	private static final long serialVersionUID = -3890770741104178981L;


	public ParameterMissingException(String msg) {
		super(msg);
	}


	public ParameterMissingException(String msg, Throwable cause) {
		super(msg, cause);
	}

}

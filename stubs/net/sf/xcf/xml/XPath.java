// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.xml;

import nu.xom.Document;

import org.apache.log4j.Logger;
import org.jaxen.JaxenException;
import org.jaxen.function.BooleanFunction;
import org.jaxen.xom.XOMXPath;

/**
 * An XPath expression, used to filter memory events by their document.
 */
public class XPath {

	private Logger logger = Logger.getLogger(getClass());

	private final String expression;
	private final XOMXPath compiled;

	/**
	 * @param expression the XPath expression
	 * @throws IllegalArgumentException if the expression is not valid XPath
	 */
	public XPath(String expression) {
		this.expression = expression;
		try {
			compiled = new XOMXPath(expression);
		} catch (JaxenException e) {
			throw new IllegalArgumentException("Invalid XPath: " + expression, e);
		}
	}

	/**
	 * Evaluates the expression on the document; the result taken as XPath boolean (a non-empty node
	 * set matches).
	 *
	 * @param document the document, may be null (no match)
	 * @return whether it matches
	 */
	public synchronized boolean matches(Document document) {
		if (document == null) {
			return false;
		}
		try {
			return BooleanFunction.evaluate(compiled.evaluate(document), compiled.getNavigator());
		} catch (JaxenException e) {
			logger.warn("Cannot evaluate XPath " + expression, e);
			return false;
		}
	}

	/**
	 * @return the expression
	 */
	public String toString() {
		return expression;
	}
}

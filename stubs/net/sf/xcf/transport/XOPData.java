// Stand-in for the XCF middleware: in-process, for builds and tests without the robot.
package net.sf.xcf.transport;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.xcf.xml.SyntaxException;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;

/**
 * An XML document with binary attachments by uri.
 */
public class XOPData {

	private Document document;
	private final Map<String, Attachment> attachments = new LinkedHashMap<String, Attachment>();

	/**
	 * Without a document.
	 */
	public XOPData() {
	}

	/**
	 * @param document the document (kept, not copied)
	 */
	public XOPData(Document document) {
		this.document = document;
	}

	/**
	 * @param xml the document as text
	 * @return new data holding the parsed document
	 * @throws SyntaxException if the text is not a well-formed document
	 */
	public static XOPData fromString(String xml) throws SyntaxException {
		XOPData data = new XOPData();
		data.setDocument(xml);
		return data;
	}

	/**
	 * @return the document, null if none
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * @param xml the new document as text
	 * @throws SyntaxException if the text is not a well-formed document
	 */
	public void setDocument(String xml) throws SyntaxException {
		try {
			document = new Builder().build(xml, null);
		} catch (ParsingException e) {
			throw new SyntaxException("Not a well-formed document: " + xml, e);
		} catch (IOException e) {
			throw new SyntaxException("Cannot read document: " + xml, e);
		}
	}

	/**
	 * @return the document as XML text, "" if there is no document
	 */
	public String getDocumentAsText() {
		if (document == null) {
			return "";
		}
		return document.toXML();
	}

	/**
	 * @param uri the attachment's uri
	 * @return the attachment
	 * @throws AttachmentNotFoundException if there is none under that uri
	 */
	public Attachment getAttachment(String uri) {
		Attachment attachment = attachments.get(uri);
		if (attachment == null) {
			throw new AttachmentNotFoundException("No attachment with uri " + uri);
		}
		return attachment;
	}

	/**
	 * Adds an attachment, replacing one under the same uri.
	 *
	 * @param uri the attachment's uri
	 * @param attachment the attachment
	 */
	public void addAttachment(String uri, Attachment attachment) {
		attachments.put(uri, attachment);
	}

	/**
	 * @return a copy of the attachments by uri
	 */
	public Map<String, Attachment> getAttachments() {
		return new LinkedHashMap<String, Attachment>(attachments);
	}

	/**
	 * @return the document text and the attachment uris
	 */
	public String toString() {
		return "XOPData[" + getDocumentAsText() + ", attachments " + attachments.keySet() + "]";
	}
}

// Stand-in for the robot data types (de.melvodex.airobots.btl.data): the base class of every type.
package de.melvodex.airobots.btl.data;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * Base class of the robot data types. Each type writes its values into a XOM element
 * ({@link #fillInto(Element)}) and reads them back from one; the element's tag is the type's base
 * tag. A value read from a document keeps that document as its source document.
 */
public abstract class Type
{
	/**
	 * Thrown when a value has no source document, i.e. it was neither read from a document nor
	 * given one.
	 */
	public static class NoSourceDocumentException extends Exception
	{
		private static final long serialVersionUID = 1L;

		/**
		 * @param message what lacks a source document
		 */
		public NoSourceDocumentException(String message)
		{
			super(message);
		}
	}

	private Document sourceDocument = null;

	/**
	 * Reads a value of the given type from the root element of a document. The value keeps the
	 * document as its source document.
	 *
	 * @param doc the document to read
	 * @param type the type to create; it needs a public no-argument constructor
	 * @return the new value
	 * @throws ParsingException if an attribute is missing or malformed
	 */
	public static <T extends Type> T fromDocument(Document doc, Class<T> type) throws ParsingException
	{
		T value;
		try {
			value = type.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create an instance of " + type, e);
		}
		read(doc.getRootElement(), value);
		return value;
	}

	/**
	 * Reads the values of an element into the given value. When the element is a document's root,
	 * that document becomes the value's source document.
	 */
	protected static void read(Element e, Type into) throws ParsingException
	{
		into.readFrom(e);
		Document doc = e.getDocument();
		if (doc != null && doc.getRootElement() == e)
		{
			into.setSourceDocument(doc);
		}
	}

	/**
	 * @return the document this value was read from or last given
	 * @throws NoSourceDocumentException if there is none
	 */
	public Document getSourceDocument() throws NoSourceDocumentException
	{
		if (sourceDocument == null)
		{
			throw new NoSourceDocumentException("No source document for " + getClass().getSimpleName());
		}
		return sourceDocument;
	}

	/**
	 * @param doc the document this value now stands for (e.g. as stored in a memory)
	 */
	public void setSourceDocument(Document doc)
	{
		sourceDocument = doc;
	}

	/**
	 * @return a new document whose root element, tagged with the base tag, carries this value
	 */
	public Document toDocument()
	{
		Element root = new Element(getTag());
		fillInto(root);
		return new Document(root);
	}

	/**
	 * Writes this value's fields into the given element (attributes and child elements).
	 *
	 * @param e the element to fill
	 */
	public abstract void fillInto(Element e);

	/**
	 * Reads this value's fields from the given element.
	 */
	protected abstract void readFrom(Element e) throws ParsingException;

	/**
	 * @return the tag of this type's root element
	 */
	protected abstract String getTag();

	/**
	 * @return the element this value writes, as XML
	 */
	@Override
	public String toString()
	{
		return toDocument().getRootElement().toXML();
	}

	/**
	 * Adds an attribute holding the value's string form.
	 */
	protected static void write(Element e, String name, Object value)
	{
		e.addAttribute(new Attribute(name, String.valueOf(value)));
	}

	/**
	 * @return the value of a required attribute
	 * @throws ParsingException if the attribute is missing
	 */
	protected static String readString(Element e, String name) throws ParsingException
	{
		String value = e.getAttributeValue(name);
		if (value == null)
		{
			throw new ParsingException("Attribute '" + name + "' missing in <" + e.getQualifiedName() + ">");
		}
		return value;
	}

	/**
	 * @return a required attribute as double
	 * @throws ParsingException if it is missing or no number
	 */
	protected static double readDouble(Element e, String name) throws ParsingException
	{
		try {
			return Double.parseDouble(readString(e, name));
		}
		catch (NumberFormatException ex) {
			throw new ParsingException("Attribute '" + name + "' is no number", ex);
		}
	}

	/**
	 * @return a required attribute as int
	 * @throws ParsingException if it is missing or no integer
	 */
	protected static int readInt(Element e, String name) throws ParsingException
	{
		try {
			return Integer.parseInt(readString(e, name));
		}
		catch (NumberFormatException ex) {
			throw new ParsingException("Attribute '" + name + "' is no integer", ex);
		}
	}

	/**
	 * @return a required attribute as a constant of the given enum
	 * @throws ParsingException if it is missing or names no constant
	 */
	protected static <E extends Enum<E>> E readEnum(Element e, String name, Class<E> type) throws ParsingException
	{
		try {
			return Enum.valueOf(type, readString(e, name));
		}
		catch (IllegalArgumentException ex) {
			throw new ParsingException("Attribute '" + name + "' is no " + type.getSimpleName(), ex);
		}
	}
}

/*
 * Reads attribute values from XOM elements into numbers, strings, AWT shapes, vectors and map
 * annotation objects, and loads XML files into a root element. getValueChecked is the one place
 * where presence is checked: a missing attribute either throws ParameterMissingException when
 * required or comes back as null, which the numeric readers turn into 0. Map areas are decoded
 * top-down: getMapArea builds the area and hands each child to getMapRegion, which sends COORD
 * children to getMapPoint and every other child to getViewPoint. Attribute names and enum
 * spellings match what XMLEncoderUtil writes, so its output can be read back here. The XPath
 * helpers pick the first matching node, returning null or throwing when nothing matches.
 */
package de.melvodex.airobots.bonsai.util.xml;

import de.melvodex.airobots.bonsai.util.helper.annotation.MapArea;
import de.melvodex.airobots.bonsai.util.helper.annotation.MapPoint;
import de.melvodex.airobots.bonsai.util.helper.annotation.MapRegion;
import de.melvodex.airobots.btl.data.NavigationGoalData;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.List;

import javax.vecmath.Vector3d;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Node;
import nu.xom.Nodes;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.jaxen.JaxenException;
import org.jaxen.xom.XOMXPath;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XMLDecoderUtil {

	/**
	 * An absent optional attribute comes back as null and the caller decides how to read it. The
	 * message includes the element's toString to help locate the failure.
	 */
	private static String getValueChecked(Element e, String attrName, boolean required) throws ParameterMissingException {
		String value = e.getAttributeValue(attrName);
		if (value == null && required) {
			throw new ParameterMissingException("Attribute " + attrName + " not present in element " + e);
		}
		return value;
	}


	/**
	 * A value that is present but malformed raises NumberFormatException; an absent one that is not
	 * required reads as 0.
	 */
	public static final double getDouble(Element e, String attrName, boolean required) throws ParameterMissingException, NumberFormatException {
		String value = getValueChecked(e, attrName, required);
		return value == null ? 0 : Double.parseDouble(value);
	}


	/**
	 * An absent value that is not required reads as 0.
	 */
	public static final int getInt(Element e, String attrName, boolean required) throws ParameterMissingException, NumberFormatException {
		String value = getValueChecked(e, attrName, required);
		return value == null ? 0 : Integer.parseInt(value);
	}


	/**
	 * The type and name attributes must both be present, because getAttribute returns null
	 * otherwise and the value lookup fails with NullPointerException. type must spell a
	 * MapAreaType constant exactly, as writeMapArea writes it with name(). Every child element is
	 * read as a region, whatever its name.
	 */
	public static final MapArea getMapArea(Element e) throws NumberFormatException, ParameterMissingException {
		Attribute type = e.getAttribute("type");
		MapArea mapArea = new MapArea(MapArea.MapAreaType.valueOf(type.getValue()));
		Attribute name = e.getAttribute("name");
		mapArea.setArenaName(name.getValue());
		Elements child = e.getChildElements();
		for (int i = 0; i < child.size(); i++) {
			mapArea.addRegion(getMapRegion(child.get(i)));
		}
		return mapArea;
	}


	private static MapRegion getMapRegion(Element e) throws NumberFormatException, ParameterMissingException {
		Attribute type = e.getAttribute("type");
		MapRegion mapRegion = new MapRegion(type.getValue());
		Attribute label = e.getAttribute("label");
		mapRegion.setLabel(label.getValue());
		Attribute group = e.getAttribute("group");
		mapRegion.setGroup(group.getValue());
		// Height is optional: an absent high attribute and an unparsable value both fall into the
		// catch and give 0.0, so high="abc" reads as 0.0.
		try {
			Attribute high = e.getAttribute("high");
			mapRegion.setHeight(Double.parseDouble(high.getValue()));
		} catch (Exception ex) {
			mapRegion.setHeight(0.0);
		}
		Elements child = e.getChildElements();
		// Children are dispatched by name alone, so their order does not matter. Any child not
		// named COORD, including VIEW_POINT, goes to getViewPoint, which needs x, y and yaw.
		for (int i = 0; i < child.size(); i++) {
			String name = child.get(i).getQualifiedName();
			if (name.equals(XMLEncoderUtil.COORD_ELEMENTNAME)) {
				mapRegion.addPoint(getMapPoint(child.get(i)));
			}
			else {
				mapRegion.setViewPoint(getViewPoint(child.get(i)));
			}
		}
		return mapRegion;
	}


	/**
	 * The view point becomes a global navigation goal tagged with this class's name as its source.
	 */
	private static NavigationGoalData getViewPoint(Element e) throws NumberFormatException, ParameterMissingException {
		double x = getDouble(e, "x", true);
		double y = getDouble(e, "y", true);
		double yaw = getDouble(e, "yaw", true);
		return new NavigationGoalData("XMLDecoderUtil", x, y, yaw, NavigationGoalData.GoalType.GLOBAL);
	}


	private static MapPoint getMapPoint(Element e) throws NumberFormatException, ParameterMissingException {
		double x = getDouble(e, "x", true);
		double y = getDouble(e, "y", true);
		// kind, unit and ref must all be present. kind and unit must match enum constant names
		// exactly, so valueOf rejects any other spelling with IllegalArgumentException.
		Attribute kind = e.getAttribute("kind");
		Attribute unit = e.getAttribute("unit");
		Attribute ref = e.getAttribute("ref");
		return new MapPoint(x, y, 
				MapPoint.Kind.valueOf(kind.getValue()), 
				MapPoint.Unit.valueOf(unit.getValue()),
				ref.getValue());
	}


	/**
	 * Each child adds one vertex in document order, whatever its element name. With required false
	 * a missing coordinate becomes 0, so a POINT without y adds (x, 0).
	 */
	public static final Polygon getPolygone(Element e, boolean required) throws NumberFormatException, ParameterMissingException {
		Polygon polygon = new Polygon();
		Elements child = e.getChildElements();
		for (int i = 0; i < child.size(); i++) {
			polygon.addPoint(getInt(child.get(i), "x", required), getInt(child.get(i), "y", required));
		}
		return polygon;
	}


	public static final Rectangle getRectangle(Element e, boolean required) throws ParameterMissingException {
		return getRectangleWH(e, required, "x", "y", "width", "height");
	}


	public static final Rectangle getRectangleWH(Element e, boolean required, String xName, String yName, String wName, String hName) throws ParameterMissingException {
		return new Rectangle(getInt(e, xName, required), getInt(e, yName, required), getInt(e, wName, required), getInt(e, hName, required));
	}


	/**
	 * The second corner is turned into a size: x1=10 and x2=30 give width 20. If the second corner
	 * lies left of or above the first, the width or height comes out negative.
	 */
	public static final Rectangle getRectangleULLR(Element e, boolean required, String x1Name, String y1Name, String x2Name, String y2Name) throws ParameterMissingException {
		int x1 = getInt(e, x1Name, required);
		int y1 = getInt(e, y1Name, required);
		return new Rectangle(x1, y1, getInt(e, x2Name, required) - x1, getInt(e, y2Name, required) - y1);
	}


	public static final Rectangle2D.Double getRectangle2D(Element e, boolean required) throws ParameterMissingException {
		return new Rectangle2D.Double(getDouble(e, "x", required), getDouble(e, "y", required), getDouble(e, "width", required), getDouble(e, "height", required));
	}


	public static final Vector3d getWorldPos(Element e, boolean required) throws ParameterMissingException {
		return new Vector3d(getDouble(e, "x", required), getDouble(e, "y", required), getDouble(e, "z", required));
	}


	public static final String getString(Element e, String attrName, boolean required) throws ParameterMissingException {
		return getValueChecked(e, attrName, required);
	}


	/**
	 * Returns the first Element among the query results, skipping text or attribute nodes, or null
	 * if there is none. It does not throw on an empty result.
	 */
	public static final Element getFirstElementFromQuery(Element root, String xpath) {
		Nodes nodes = root.query(xpath);
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i) instanceof Element) {
				return (Element) nodes.get(i);
			}
		}
		return null;
	}


	public static final Attribute getFirstAttributeFromQuery(Element root, String xpath) {
		Nodes nodes = root.query(xpath);
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i) instanceof Attribute) {
				return (Attribute) nodes.get(i);
			}
		}
		return null;
	}


	/**
	 * Unlike the two methods above, an empty result throws ParameterMissingException instead of
	 * returning null. The first node is returned whatever its kind.
	 */
	public static final Node getFirstNodeFromQuery(Element root, String xpath) throws ParameterMissingException {
		Nodes nodes = root.query(xpath);
		if (nodes.size() < 1) {
			throw new ParameterMissingException("No nodes found at" + xpath);
		}
		return nodes.get(0);
	}
	
	
	/**
	 * Variant for a precompiled Jaxen expression. selectNodes returns an untyped list, so the
	 * first entry is cast to a XOM Node.
	 */
	public static final Node getFirstNodeFromQuery(Element root, XOMXPath xpath) throws ParameterMissingException, JaxenException {
		List<?> nodes = xpath.selectNodes(root);
		if (nodes.size() < 1) {
			throw new ParameterMissingException("No nodes found at" + xpath);
		}
		return (Node) nodes.get(0);
	}


	public static final Element loadXML(String path) throws SAXException, ValidityException, ParsingException, IOException {
		// external entities are not resolved
		XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The reader configured above is handed to XOM, so its feature settings apply to the
		// document this builder parses. build treats path as a system ID, and only the root
		// element is returned.
		Builder builder = new Builder(reader);
		Document doc = builder.build(path);
		return doc.getRootElement();
	}
}

/*
 * Writes values as attributes and child elements of XOM elements and serializes a finished tree to
 * a file. The attribute and element name constants are shared with XMLDecoderUtil, which matches
 * COORD_ELEMENTNAME when reading regions. writeMapArea descends from the area to REGION children
 * and then to VIEW_POINT and COORD children, and every number passes through writeInt or
 * writeDouble as a decimal string. Callers build a tree with these methods and then pass its root
 * to xmlWriter.
 */
package de.melvodex.airobots.bonsai.util.xml;

import de.melvodex.airobots.bonsai.util.helper.annotation.MapArea;
import de.melvodex.airobots.bonsai.util.helper.annotation.MapPoint;
import de.melvodex.airobots.bonsai.util.helper.annotation.MapRegion;
import de.melvodex.airobots.btl.data.NavigationGoalData;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.vecmath.Vector3d;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

public class XMLEncoderUtil {

	/**
	 * The Serializer is given this encoding, so every file xmlWriter produces is UTF-8.
	 */
	private static final String UTF_8 = "utf-8";

	public static final String X_ATTRNAME = "x";
	public static final String Y_ATTRNAME = "y";
	public static final String Z_ATTRNAME = "z";
	public static final String W_ATTRNAME = "width";
	public static final String H_ATTRNAME = "height";
	/**
	 * Used as the element name for polygon vertices, not as an attribute name.
	 */
	public static final String POINT_ATTRNAME = "POINT";
	public static final String TYPE_ATTRNAME = "type";
	public static final String NAME_ATTRNAME = "name";
	public static final String LABEL_ATTRNAME = "label";
	public static final String GROUP_ATTRNAME = "group";
	public static final String HIGH_ATTRNAME = "high";
	public static final String KIND_ATTRNAME = "kind";
	public static final String UNIT_ATTRNAME = "unit";
	public static final String REF_ATTRNAME = "ref";
	public static final String REGION_ELEMENTNAME = "REGION";
	/**
	 * The decoder compares child names against this constant to tell region corners from the view
	 * point.
	 */
	public static final String COORD_ELEMENTNAME = "COORD";
	public static final String VIEW_POINT_ELEMENTNAME = "VIEW_POINT";
	public static final String YAW_ATTRNAME = "yaw";


	/**
	 * XOM's addAttribute replaces an existing attribute of the same name, so writing a name twice
	 * keeps the last value.
	 */
	protected static final void writeInt(Element e, String attrName, int v) {
		e.addAttribute(new Attribute(attrName, Integer.toString(v)));
	}


	/**
	 * Double.toString keeps enough digits for Double.parseDouble in the decoder to restore the
	 * exact value.
	 */
	protected static final void writeDouble(Element e, String attrName, double v) {
		e.addAttribute(new Attribute(attrName, Double.toString(v)));
	}


	/**
	 * Writes one POINT child per point (npoints). If the x and y arrays differ in length, nothing is
	 * written.
	 */
	public static final void writePolygon(Element e, Polygon p) {
		int[] xPoints = p.xpoints;
		int[] yPoints = p.ypoints;
		int xlength = p.npoints;
		if (xPoints.length != yPoints.length) {
			return;
		}
		// The arrays may hold unused capacity past the vertex count, and that capacity is not
		// written.
		for (int i = 0; i < xlength; i++) {
			Element point = new Element(POINT_ATTRNAME);
			writeInt(point, X_ATTRNAME, xPoints[i]);
			writeInt(point, Y_ATTRNAME, yPoints[i]);
			e.appendChild(point);
		}
	}


	public static final void writeRectangle(Element e, Rectangle r) {
		writeInt(e, X_ATTRNAME, r.x);
		writeInt(e, Y_ATTRNAME, r.y);
		writeInt(e, W_ATTRNAME, r.width);
		writeInt(e, H_ATTRNAME, r.height);
	}


	public static final void writeWorldCoord(Element e, Vector3d v) {
		writeDouble(e, X_ATTRNAME, v.x);
		writeDouble(e, Y_ATTRNAME, v.y);
		writeDouble(e, Z_ATTRNAME, v.z);
	}


	public static final void writeMapArea(Element e, MapArea area) {
		// Enum constant names are written so that valueOf in the decoder can restore them.
		Attribute type = new Attribute(TYPE_ATTRNAME, area.getType().name());
		Attribute name = new Attribute(NAME_ATTRNAME, area.getArenaName());
		e.addAttribute(type);
		e.addAttribute(name);
		for (MapRegion region : area.getRegions()) {
			Element regionElement = new Element(REGION_ELEMENTNAME);
			writeMapRegion(regionElement, region);
			e.appendChild(regionElement);
		}
	}


	private static void writeMapRegion(Element e, MapRegion region) {
		Attribute type = new Attribute(TYPE_ATTRNAME, region.getType());
		Attribute label = new Attribute(LABEL_ATTRNAME,
				region.getLabel());
		Attribute group = new Attribute(GROUP_ATTRNAME,
				region.getGroup());
		// Height is written as a decimal string, which getMapRegion parses back.
		Attribute high = new Attribute(HIGH_ATTRNAME,
				String.valueOf(region.getHeight()));
		e.addAttribute(type);
		e.addAttribute(label);
		e.addAttribute(group);
		e.addAttribute(high);
		// The view point is optional and is written before the COORD children. The decoder picks
		// children by name, so this order does not affect reading.
		if(region.getViewPoint()!=null){
			Element viewPointElement = new Element(VIEW_POINT_ELEMENTNAME);
			writePointElement(viewPointElement, region.getViewPoint());
			e.appendChild(viewPointElement);
		}
		for (MapPoint coord : region.getPoints()) {
			Element coordElement = new Element(COORD_ELEMENTNAME);
			writeMapPoint(coordElement, coord);
			e.appendChild(coordElement);
		}
	}


	/**
	 * Yaw is written alongside x and y, the three attributes getViewPoint requires.
	 */
	private static void writePointElement(Element e,
			NavigationGoalData viewPoint) {
		writeDouble(e, X_ATTRNAME, viewPoint.getX());
		writeDouble(e, Y_ATTRNAME, viewPoint.getY());
		writeDouble(e, YAW_ATTRNAME, viewPoint.getYaw());
	}


	private static void writeMapPoint(Element e, MapPoint coord) {
		writeDouble(e, X_ATTRNAME, coord.getX());
		writeDouble(e, Y_ATTRNAME, coord.getY());
		e.addAttribute(new Attribute(KIND_ATTRNAME, coord.getKind().name()));
		e.addAttribute(new Attribute(UNIT_ATTRNAME, coord.getUnit().name()));
		e.addAttribute(new Attribute(REF_ATTRNAME, coord.getRef()));
	}


	public static final void xmlWriter(Element root, String path) throws IOException {
		// The root becomes the new document's root element, so it must not already have a parent.
		Document doc = new Document(root);
		// Opening the stream creates or truncates the file at path before anything is serialized.
		FileOutputStream outPutStream = new FileOutputStream(path);
		try {
			Serializer serializer = new Serializer(outPutStream, UTF_8);
			// Output is indented by four spaces per level, and lines are wrapped near 64
			// characters where whitespace allows.
			serializer.setIndent(4);
			serializer.setMaxLength(64);
			serializer.write(doc);
		} finally {
			outPutStream.close();
		}
	}
}

/*
 * Checks that map annotations and simple shapes survive being written by XMLEncoderUtil and read
 * back by XMLDecoderUtil. The area test builds a MapArea with two regions, writes it to a file in
 * a temporary folder, loads it again and compares it field by field. The shape tests write into a
 * bare XOM element and read from that same element, with no file involved. The boolean passed to
 * each reader decides whether a missing attribute throws ParameterMissingException.
 */
package de.melvodex.airobots.bonsai.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import de.melvodex.airobots.bonsai.util.helper.annotation.MapArea;
import de.melvodex.airobots.bonsai.util.helper.annotation.MapPoint;
import de.melvodex.airobots.bonsai.util.helper.annotation.MapRegion;
import de.melvodex.airobots.btl.data.NavigationGoalData;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.vecmath.Vector3d;

import nu.xom.Attribute;
import nu.xom.Element;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Map annotations written by XMLEncoderUtil and read back by XMLDecoderUtil, and the geometry readers.
 */
public class XMLDecoderUtilTest {

	/**
	 * The rule gives each test a fresh directory and deletes it afterwards, so area.xml from one
	 * run never meets another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mapAreaRoundTripsThroughFile() throws Exception {
		MapArea area = new MapArea(MapArea.MapAreaType.ROOM);
		area.setArenaName("arena");
		MapRegion kitchen = new MapRegion("room");
		kitchen.setLabel("kitchen");
		kitchen.setGroup("ground floor");
		kitchen.setHeight(2.5);
		// The two points differ in kind, unit and reference, and one has a negative y, so a reader
		// that swapped any of these fields would fail the point comparison below.
		kitchen.addPoint(new MapPoint(0.1, 0.2, MapPoint.Kind.ABSOLUTE, MapPoint.Unit.METER, "world"));
		kitchen.addPoint(new MapPoint(300, -4, MapPoint.Kind.RELATIVE, MapPoint.Unit.MILLIMETER, "table"));
		kitchen.setViewPoint(new NavigationGoalData("test", 1.5, -2.25, 0.75, NavigationGoalData.GoalType.GLOBAL));
		// The hall has an empty group, no points and no view point, so the loop below also covers
		// an empty point list, and the final assertion covers a null view point.
		MapRegion hall = new MapRegion("hall");
		hall.setLabel("hall");
		hall.setGroup("");
		area.addRegion(kitchen);
		area.addRegion(hall);

		Element root = new Element("AREA");
		XMLEncoderUtil.writeMapArea(root, area);
		String path = new File(folder.getRoot(), "area.xml").getPath();
		XMLEncoderUtil.xmlWriter(root, path);
		// loadXML parses the file written on the line before, and getMapArea rebuilds the area
		// from that parsed document.
		MapArea read = XMLDecoderUtil.getMapArea(XMLDecoderUtil.loadXML(path));

		assertEquals(MapArea.MapAreaType.ROOM, read.getType());
		assertEquals("arena", read.getArenaName());
		assertEquals(2, read.getRegions().size());
		// Regions are matched by index, so the order given to addRegion must survive the round
		// trip. The delta 0 on heights and coordinates means a value such as 0.1 must parse back
		// to exactly the same double.
		for (int r = 0; r < 2; r++) {
			MapRegion expected = area.getRegions().get(r);
			MapRegion actual = read.getRegions().get(r);
			assertEquals(expected.getType(), actual.getType());
			assertEquals(expected.getLabel(), actual.getLabel());
			assertEquals(expected.getGroup(), actual.getGroup());
			assertEquals(expected.getHeight(), actual.getHeight(), 0);
			assertEquals(expected.getPoints().size(), actual.getPoints().size());
			for (int i = 0; i < expected.getPoints().size(); i++) {
				MapPoint e = expected.getPoints().get(i);
				MapPoint a = actual.getPoints().get(i);
				assertEquals(e.getX(), a.getX(), 0);
				assertEquals(e.getY(), a.getY(), 0);
				assertEquals(e.getKind(), a.getKind());
				assertEquals(e.getUnit(), a.getUnit());
				assertEquals(e.getRef(), a.getRef());
			}
		}
		// Only x, y and yaw of the view point are compared; its name and goal type are not
		// checked.
		NavigationGoalData viewPoint = read.getRegions().get(0).getViewPoint();
		assertEquals(1.5, viewPoint.getX(), 0);
		assertEquals(-2.25, viewPoint.getY(), 0);
		assertEquals(0.75, viewPoint.getYaw(), 0);
		assertNull(read.getRegions().get(1).getViewPoint());
	}

	@Test
	public void missingRequiredAttributeThrows() {
		// Only x is set, so with required set to true the reader must throw for the coordinates
		// that are missing.
		Element coord = new Element(XMLEncoderUtil.COORD_ELEMENTNAME);
		coord.addAttribute(new Attribute("x", "1"));

		assertThrows(ParameterMissingException.class, () -> XMLDecoderUtil.getWorldPos(coord, true));
	}

	@Test
	public void polygonIsWrittenWithItsPointsOnly() throws Exception {
		// The vertices use negative values on both axes. Checking npoints shows that exactly the
		// three written vertices come back and nothing more.
		Polygon triangle = new Polygon();
		triangle.addPoint(1, 2);
		triangle.addPoint(-3, 4);
		triangle.addPoint(5, -6);
		Element e = new Element("POLYGON");
		XMLEncoderUtil.writePolygon(e, triangle);

		Polygon read = XMLDecoderUtil.getPolygone(e, true);
		assertEquals(3, read.npoints);
		for (int i = 0; i < 3; i++) {
			assertEquals(triangle.xpoints[i], read.xpoints[i]);
			assertEquals(triangle.ypoints[i], read.ypoints[i]);
		}
	}

	@Test
	public void rectanglesAndWorldPositionAreRead() throws Exception {
		Element e = new Element("SHAPE");
		XMLEncoderUtil.writeRectangle(e, new Rectangle(10, 20, 40, 60));
		// The same element is read in two ways. As a plain rectangle it comes back exactly as
		// written. Read by corners, (10, 20) and (40, 60) give a width of 40 − 10 = 30 and a
		// height of 60 − 20 = 40.
		assertEquals(new Rectangle(10, 20, 40, 60), XMLDecoderUtil.getRectangle(e, true));
		// x, y as one corner and width, height as the other
		assertEquals(new Rectangle(10, 20, 30, 40), XMLDecoderUtil.getRectangleULLR(e, true, "x", "y", "width", "height"));

		Element d = new Element("SHAPE");
		// writeWorldCoord stores all three components. The width and height added by hand below
		// let getRectangle2D read the same element, taking the world position (0.5, -1.25) as its
		// corner.
		XMLEncoderUtil.writeWorldCoord(d, new Vector3d(0.5, -1.25, 2));
		assertEquals(new Vector3d(0.5, -1.25, 2), XMLDecoderUtil.getWorldPos(d, true));
		d.addAttribute(new Attribute("width", "3.5"));
		d.addAttribute(new Attribute("height", "0.25"));
		assertEquals(new Rectangle2D.Double(0.5, -1.25, 3.5, 0.25), XMLDecoderUtil.getRectangle2D(d, true));

		// absent attributes that are not required read as 0
		Element corner = new Element("SHAPE");
		corner.addAttribute(new Attribute("x", "7"));
		assertEquals(new Rectangle(7, 0, 0, 0), XMLDecoderUtil.getRectangle(corner, false));
		assertEquals(new Vector3d(7, 0, 0), XMLDecoderUtil.getWorldPos(corner, false));
	}
}

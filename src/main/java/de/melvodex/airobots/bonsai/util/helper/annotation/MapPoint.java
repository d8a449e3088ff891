package de.melvodex.airobots.bonsai.util.helper.annotation;

/**
 * A point of a map region. Its coordinates are given in a unit, either in the world frame or
 * relative to a reference named by ref.
 */
public class MapPoint {

	/**
	 * The frame of a point's coordinates.
	 */
	public enum Kind {
		/** In the world frame. */
		ABSOLUTE,
		/** Relative to the reference named by ref. */
		RELATIVE
	}

	/**
	 * The unit of a point's coordinates.
	 */
	public enum Unit {
		/** Metres. */
		METER,
		/** Millimetres. */
		MILLIMETER
	}

	private double x;
	private double y;
	private Kind kind;
	private Unit unit;
	private String ref;


	/**
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @param kind the frame of the coordinates
	 * @param unit the unit of the coordinates
	 * @param ref the name of the reference of relative coordinates
	 */
	public MapPoint(double x, double y, Kind kind, Unit unit, String ref) {
		this.x = x;
		this.y = y;
		this.kind = kind;
		this.unit = unit;
		this.ref = ref;
	}


	/**
	 * @return the x coordinate
	 */
	public double getX() {
		return x;
	}


	/**
	 * @return the y coordinate
	 */
	public double getY() {
		return y;
	}


	/**
	 * @return the frame of the coordinates
	 */
	public Kind getKind() {
		return kind;
	}


	/**
	 * @return the unit of the coordinates
	 */
	public Unit getUnit() {
		return unit;
	}


	/**
	 * @return the name of the reference of relative coordinates
	 */
	public String getRef() {
		return ref;
	}
}

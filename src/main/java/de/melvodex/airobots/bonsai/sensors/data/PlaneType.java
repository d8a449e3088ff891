package de.melvodex.airobots.bonsai.sensors.data;

/**
 * The layout of an image's bytes.
 */
public enum PlaneType
{
	/** Unknown layout, 8 bits per value. */
	UNKNOWN_RAW8,
	/** Three planes R, G, B, 8 bits per value. */
	PLANAR_RGB8,
	/** Three planes Y, U, V, 8 bits per value. */
	PLANAR_YUV8,
	/** One gray plane, 8 bits per value. */
	GRAY8
}

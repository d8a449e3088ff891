// Stand-in for the robot data types (de.melvodex.airobots.btl.data): a grid map kept in the scene memory.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * A grid map of the scene. The XML carries its size, {@code <GRIDMAP uri="" width="" height=""/>};
 * the cells travel as an attachment of 4-byte floats named by {@link #getUri()}, cell (ix, iy)
 * being {@code getGridMap()[iy * width + ix]}.
 */
public class DynamicGridMapData extends Type
{
	private static final String TAG = "GRIDMAP";

	private String uri = "";
	private int width;
	private int height;
	private float[] gridMap;

	/**
	 * Creates an empty 0x0 map.
	 */
	public DynamicGridMapData()
	{
	}

	/**
	 * Creates a map without cells; they are given by {@link #setGridMap(float[])}.
	 *
	 * @param uri name of the attachment holding the cells
	 * @param width number of columns
	 * @param height number of rows
	 */
	public DynamicGridMapData(String uri, int width, int height)
	{
		this.uri = uri;
		this.width = width;
		this.height = height;
	}

	/**
	 * @return the base tag, i.e. the tag of the root element
	 */
	public static String getBaseTag()
	{
		return TAG;
	}

	/**
	 * Reads the map written in an element into the given map (without the cells).
	 *
	 * @param e the element
	 * @param map the map to fill
	 * @throws ParsingException if an attribute is missing or malformed
	 */
	public static void fromElement(Element e, DynamicGridMapData map) throws ParsingException
	{
		read(e, map);
	}

	/**
	 * @return name of the attachment holding the cells
	 */
	public String getUri()
	{
		return uri;
	}

	/**
	 * @return number of columns
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * @return number of rows
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * @return the cells, row by row; null until set
	 */
	public float[] getGridMap()
	{
		return gridMap;
	}

	/**
	 * @param gridMap the cells, row by row (width * height values)
	 */
	public void setGridMap(float[] gridMap)
	{
		this.gridMap = gridMap;
	}

	@Override
	public void fillInto(Element e)
	{
		write(e, "uri", uri);
		write(e, "width", width);
		write(e, "height", height);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		uri = readString(e, "uri");
		width = readInt(e, "width");
		height = readInt(e, "height");
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

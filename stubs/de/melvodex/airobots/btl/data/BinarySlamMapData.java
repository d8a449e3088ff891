// Stand-in for the robot data types (de.melvodex.airobots.btl.data): a SLAM grid map with the robot's pose.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * A SLAM grid map and the robot's pose in it. The XML carries the pose and the grid's layout,
 * {@code <SLAMMAP x="" y="" yaw="" uri="" width="" height="" resolution="" originX="" originY=""/>};
 * the cells travel as an attachment of 4-byte floats named by {@link #getUri()}.
 * <p>
 * Cell (ix, iy) is {@code getSlamMap()[iy * width + ix]}; row 0 is the lowest y. World (0, 0) is
 * the centre of cell (originX, originY), and each cell is resolution metres wide.
 */
public class BinarySlamMapData extends PositionData
{
	private static final String TAG = "SLAMMAP";

	private String uri = "";
	private int width;
	private int height;
	private double resolution = 1;
	private int originX;
	private int originY;
	private float[] slamMap;

	/**
	 * Creates an empty 0x0 map with resolution 1 at pose (0, 0, 0).
	 */
	public BinarySlamMapData()
	{
	}

	/**
	 * Creates a map without cells; they are given by {@link #setSlamMap(float[])}.
	 *
	 * @param x robot x in metres
	 * @param y robot y in metres
	 * @param yaw robot heading in radians
	 * @param uri name of the attachment holding the cells
	 * @param width number of columns
	 * @param height number of rows
	 * @param resolution cell size in metres
	 * @param originX column of world (0, 0)
	 * @param originY row of world (0, 0)
	 */
	public BinarySlamMapData(double x, double y, double yaw, String uri, int width, int height,
			double resolution, int originX, int originY)
	{
		super(x, y, yaw);
		this.uri = uri;
		this.width = width;
		this.height = height;
		this.resolution = resolution;
		this.originX = originX;
		this.originY = originY;
	}

	/**
	 * @return name of the attachment holding the cells
	 */
	public String getUri()
	{
		return uri;
	}

	/**
	 * @return the cells, row by row from the lowest y; null until set
	 */
	public float[] getSlamMap()
	{
		return slamMap;
	}

	/**
	 * @param slamMap the cells, row by row from the lowest y (width * height values)
	 */
	public void setSlamMap(float[] slamMap)
	{
		this.slamMap = slamMap;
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
	 * @return the column of world (0, 0)
	 */
	public int getOriginX()
	{
		return originX;
	}

	/**
	 * @return the row of world (0, 0)
	 */
	public int getOriginY()
	{
		return originY;
	}

	/**
	 * @param x world x in metres
	 * @return the column holding x
	 */
	public int x2idx(double x)
	{
		return originX + (int) Math.round(x / resolution);
	}

	/**
	 * @param y world y in metres
	 * @return the row holding y
	 */
	public int y2idx(double y)
	{
		return originY + (int) Math.round(y / resolution);
	}

	/**
	 * @param idx a column
	 * @return world x in metres of the column's centre
	 */
	public double idx2x(int idx)
	{
		return (idx - originX) * resolution;
	}

	/**
	 * @param idx a row
	 * @return world y in metres of the row's centre
	 */
	public double idx2y(int idx)
	{
		return (idx - originY) * resolution;
	}

	@Override
	public void fillInto(Element e)
	{
		super.fillInto(e);
		write(e, "uri", uri);
		write(e, "width", width);
		write(e, "height", height);
		write(e, "resolution", resolution);
		write(e, "originX", originX);
		write(e, "originY", originY);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		super.readFrom(e);
		uri = readString(e, "uri");
		width = readInt(e, "width");
		height = readInt(e, "height");
		resolution = readDouble(e, "resolution");
		originX = readInt(e, "originX");
		originY = readInt(e, "originY");
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

// Stand-in for the robot data types (de.melvodex.airobots.btl.data): the description of a camera image.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * Describes a camera image whose bytes travel as an attachment named by {@link #getUri()}.
 * Written as {@code <IMAGE uri="" width="" height="" colorspace=""/>}; the colour space is a name
 * such as "rgb", "yuv" or "gray".
 */
public class ImageData extends Type
{
	private static final String TAG = "IMAGE";

	private String uri = "";
	private int width;
	private int height;
	private String colorspace = "";

	/**
	 * Creates an empty 0x0 description.
	 */
	public ImageData()
	{
	}

	/**
	 * @param uri name of the attachment holding the bytes
	 * @param width width in pixels
	 * @param height height in pixels
	 * @param colorspace name of the colour space, e.g. "rgb", "yuv" or "gray"
	 */
	public ImageData(String uri, int width, int height, String colorspace)
	{
		this.uri = uri;
		this.width = width;
		this.height = height;
		this.colorspace = colorspace;
	}

	/**
	 * Reads the description written in an element into the given value.
	 *
	 * @param e the element
	 * @param image the value to fill
	 * @throws ParsingException if an attribute is missing or malformed
	 */
	public static void fromElement(Element e, ImageData image) throws ParsingException
	{
		read(e, image);
	}

	/**
	 * @return name of the attachment holding the bytes
	 */
	public String getUri()
	{
		return uri;
	}

	/**
	 * @return width in pixels
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * @return height in pixels
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * @return name of the colour space
	 */
	public String getColorspace()
	{
		return colorspace;
	}

	@Override
	public void fillInto(Element e)
	{
		write(e, "uri", uri);
		write(e, "width", width);
		write(e, "height", height);
		write(e, "colorspace", colorspace);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		uri = readString(e, "uri");
		width = readInt(e, "width");
		height = readInt(e, "height");
		colorspace = readString(e, "colorspace");
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

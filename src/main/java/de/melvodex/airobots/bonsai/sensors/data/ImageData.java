package de.melvodex.airobots.bonsai.sensors.data;

/**
 * A camera image: its size, its bytes and their layout. The pixels start at the offset into the
 * bytes.
 */
public class ImageData
{
	private int width;
	private int height;
	private String uri;
	private byte[] data;
	private int offset;
	private PlaneType planeType;

	/**
	 * @param width width in pixels
	 * @param height height in pixels
	 * @param uri name the image was sent under
	 * @param data the image bytes
	 * @param offset index of the first pixel byte in data
	 * @param planeType the layout of the bytes
	 */
	public ImageData(int width, int height, String uri, byte[] data, int offset, PlaneType planeType)
	{
		this.width = width;
		this.height = height;
		this.uri = uri;
		this.data = data;
		this.offset = offset;
		this.planeType = planeType;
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
	 * @return name the image was sent under
	 */
	public String getUri()
	{
		return uri;
	}

	/**
	 * @return the image bytes
	 */
	public byte[] getData()
	{
		return data;
	}

	/**
	 * @return index of the first pixel byte in the data
	 */
	public int getOffset()
	{
		return offset;
	}

	/**
	 * @return the layout of the bytes
	 */
	public PlaneType getPlaneType()
	{
		return planeType;
	}
}

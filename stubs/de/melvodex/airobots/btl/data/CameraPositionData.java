// Stand-in for the robot data types (de.melvodex.airobots.btl.data): a pan tilt zoom camera's position.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * The position of a pan tilt zoom camera, in the camera's units. Written as
 * {@code <CAMERAPOSITION pan="" tilt="" zoom=""/>}.
 */
public class CameraPositionData extends Type
{
	private static final String TAG = "CAMERAPOSITION";

	private double pan;
	private double tilt;
	private double zoom;

	/**
	 * Creates the position (0, 0, 0).
	 */
	public CameraPositionData()
	{
	}

	/**
	 * @return the tilt position
	 */
	public double getTilt()
	{
		return tilt;
	}

	/**
	 * @return the zoom position
	 */
	public double getZoom()
	{
		return zoom;
	}

	@Override
	public void fillInto(Element e)
	{
		write(e, "pan", pan);
		write(e, "tilt", tilt);
		write(e, "zoom", zoom);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		pan = readDouble(e, "pan");
		tilt = readDouble(e, "tilt");
		zoom = readDouble(e, "zoom");
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

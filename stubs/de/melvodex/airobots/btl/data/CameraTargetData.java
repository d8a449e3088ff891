// Stand-in for the robot data types (de.melvodex.airobots.btl.data): a point in the image for the camera to target.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * A point in the camera image (pixels) to turn the camera to, and a focus value that applies only
 * when {@code pos} is {@link Pos#FOCUS_POS}. Written as
 * {@code <CAMERATARGET x="" y="" pos="" focus=""/>}.
 */
public class CameraTargetData extends Type
{
	private static final String TAG = "CAMERATARGET";

	/**
	 * What a target sets.
	 */
	public enum Pos
	{
		/** Only the point; the focus value is ignored. */
		TARGET_POS,
		/** The point and the focus value. */
		FOCUS_POS
	}

	private int x;
	private int y;
	private Pos pos = Pos.TARGET_POS;
	private double focus;

	/**
	 * Creates the target (0, 0) with pos TARGET_POS.
	 */
	public CameraTargetData()
	{
	}

	/**
	 * @param x image column in pixels
	 * @param y image row in pixels
	 * @param pos whether the focus value applies (FOCUS_POS) or not
	 * @param focus the focus value
	 */
	public CameraTargetData(int x, int y, Pos pos, double focus)
	{
		this.x = x;
		this.y = y;
		this.pos = pos;
		this.focus = focus;
	}

	@Override
	public void fillInto(Element e)
	{
		write(e, "x", x);
		write(e, "y", y);
		write(e, "pos", pos);
		write(e, "focus", focus);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		x = readInt(e, "x");
		y = readInt(e, "y");
		pos = readEnum(e, "pos", Pos.class);
		focus = readDouble(e, "focus");
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

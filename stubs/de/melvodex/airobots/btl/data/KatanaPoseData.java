// Stand-in for the robot data types (de.melvodex.airobots.btl.data): an arm end pose.
package de.melvodex.airobots.btl.data;

import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * An end pose of the arm: a point plus the end effector's orientation angles phi, psi and theta.
 * Written as {@code <KATANAPOSE x="" y="" z="" phi="" psi="" theta=""/>}.
 */
public class KatanaPoseData extends PoseData
{
	private static final String TAG = "KATANAPOSE";

	private double phi;
	private double psi;
	private double theta;

	/**
	 * Creates the pose with all values 0.
	 */
	public KatanaPoseData()
	{
	}

	/**
	 * @param phi the new angle phi
	 */
	public void setPhi(double phi)
	{
		this.phi = phi;
	}

	/**
	 * @param psi the new angle psi
	 */
	public void setPsi(double psi)
	{
		this.psi = psi;
	}

	/**
	 * @param theta the new angle theta
	 */
	public void setTheta(double theta)
	{
		this.theta = theta;
	}

	@Override
	public void fillInto(Element e)
	{
		super.fillInto(e);
		write(e, "phi", phi);
		write(e, "psi", psi);
		write(e, "theta", theta);
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		super.readFrom(e);
		phi = readDouble(e, "phi");
		psi = readDouble(e, "psi");
		theta = readDouble(e, "theta");
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}

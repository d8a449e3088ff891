package de.melvodex.airobots.bonsai.actuators;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.btl.data.PoseData;

import java.io.IOException;

/**
 * Switches the virtual laser and looks up poses of image regions; every call may throw
 * IOException.
 */
public interface SwissRangerControl extends Actuator
{

	/**
	 * Deactivates the virtual laser.
	 */
	void deactivateVirtualLaser() throws IOException;

	/**
	 * Activates the virtual laser.
	 */
	void activateVirtualLaser() throws IOException;

	/**
	 * Returns the pose of the given image region
	 * 
	 * @param x
	 *            The x coordinate
	 * @param y
	 *            The y coordinate
	 */
	PoseData getRawPosition(int x, int y) throws IOException;

	/**
	 * The overloads take a region starting at (x, y), with an optional width and height.
	 */
	PoseData getRawPosition(int x, int y, int width) throws IOException;

	PoseData getRawPosition(int x, int y, int width, int height) throws IOException;
}

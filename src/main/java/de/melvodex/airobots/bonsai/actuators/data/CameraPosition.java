package de.melvodex.airobots.bonsai.actuators.data;

/**
 * Simple camera position data implementation
 * 
 */
public class CameraPosition {
	/**
	 * Tilt position of the camera
	 */
	private double tiltpos;
	
	/**
	 * Pan position of the camera
	 */
	private double panpos;
	
	/**
	 * Zoom position of the camera
	 */
	private double zoompos;
	/**
	 * Timestamp of the camera position peek
	 */
	private double timestamp;

	/**
	 * Constructor
	 * @param tiltpos the tilt position of the camera
	 * @param panpos the pan position of the camera
	 * @param zoompos the zoom position of the camera 
	 * @param timestamp current time
	 */
	public CameraPosition(double tiltpos, double panpos, double zoompos, long timestamp) {
		this.tiltpos = tiltpos;
		this.panpos = panpos;
		this.zoompos = zoompos;
		// The long timestamp is widened to double. Millisecond values stay exact, but values above
		// 2^53 (about 9e15) are rounded.
		this.timestamp = timestamp;
		
	}

	/**
	 * @return the tiltpos
	 */
	public double getTiltpos() {
		return tiltpos;
	}

	
	/**
	 * @return the zoompos
	 */
	public double getZoompos() {
		return zoompos;
	}

	/**
	 * @return the panpos
	 */
	public double getPanpos() {
		return panpos;
	}

	/**
	 * @return the timestamp
	 */
	public double getTimestamp() {
		// Returned as a double, not the long that was passed to the constructor.
		return timestamp;
	}
}

package de.melvodex.airobots.bonsai.util.slam;

import de.melvodex.airobots.bonsai.actuators.NavigationActuator;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.util.slam.gui.MapPanel;
import de.melvodex.airobots.btl.data.BinarySlamMapData;
import de.melvodex.airobots.btl.data.GlobalPlan;
import de.melvodex.airobots.btl.data.PositionData;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.JFrame;

/**
 * Helpers to show SLAM maps.
 */
public class SlamTools {

	/**
	 * Time in ms between two updates of a map window's panel.
	 */
	private static final long UPDATE_TIME = 200;


	/**
	 * Renders a SLAM map as a grey-scale image with one pixel per cell. A cell's value is its
	 * occupancy from 0 (free, white) to 1 (occupied, black); values outside are clamped. Grid row
	 * 0 is the image's bottom row, as the map panels draw it.
	 *
	 * @param map the map with its cells
	 * @return an image of map.getWidth() x map.getHeight() pixels
	 */
	public static BufferedImage slamMapToImage(BinarySlamMapData map) {
		int width = map.getWidth();
		int height = map.getHeight();
		float[] cells = map.getSlamMap();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		WritableRaster raster = image.getRaster();
		for (int iy = 0; iy < height; iy++) {
			for (int ix = 0; ix < width; ix++) {
				float occupancy = Math.max(0f, Math.min(1f, cells[iy * width + ix]));
				// Rows are flipped: grid row 0 goes to the last image row.
				raster.setSample(ix, height - 1 - iy, 0, Math.round(255 * (1 - occupancy)));
			}
		}
		return image;
	}


	/**
	 * Opens a window holding a new map panel.
	 *
	 * @param mapSensor the map sensor
	 * @param positionSensor the position sensor
	 * @param navigation the navigation actuator
	 * @param planSensor the global plan sensor
	 * @param exitOnClose true if closing the window ends the program, false if it only closes
	 *            the window
	 * @return the new panel
	 */
	public static MapPanel showMapPanelWindow(Sensor<BinarySlamMapData> mapSensor, Sensor<PositionData> positionSensor, NavigationActuator navigation, Sensor<GlobalPlan> planSensor, boolean exitOnClose) {
		MapPanel panel = new MapPanel(mapSensor, navigation, positionSensor, planSensor, UPDATE_TIME);
		JFrame frame = new JFrame("Map");
		frame.setDefaultCloseOperation(exitOnClose ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
		frame.add(panel);
		frame.pack();
		frame.setVisible(true);
		return panel;
	}
}

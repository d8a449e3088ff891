package de.melvodex.airobots.bonsai.util.slam.gui;

import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.util.Pair;
import de.melvodex.airobots.bonsai.util.helper.annotation.MapArea;
import de.melvodex.airobots.bonsai.util.helper.annotation.MapPoint;
import de.melvodex.airobots.bonsai.util.helper.annotation.MapRegion;
import de.melvodex.airobots.bonsai.util.slam.SlamTools;
import de.melvodex.airobots.btl.data.BinarySlamMapData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * A panel that shows the slam map received by the passed SLAM sensor.
 *
 */
public class MapAnnotationPanel extends JPanel {

	private static final long serialVersionUID = 3347424196567633051L;

	private static final Logger LOGGER = Logger.getLogger(MapPanel.class);

	private Sensor<BinarySlamMapData> mapSensor;
	private final List<WorldClickListener> listeners = new ArrayList<WorldClickListener>();

	private BufferedImage slamImage;

	private BinarySlamMapData slamMap;
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private AffineTransform imageTransform;
	private AffineTransform pointTransform;
	
	private HashMap<String, MapArea> areas;
	private MapRegion currentRegion;
	

	/**
	 * Data acquisition and panel update are split into two threads to
	 * avoid panel freezes.
	 * Data updates happen spaced by the given time. 
	 * @param mapSensor proxy for the SLAM map.
	 * @param updateTime time in ms between two data updates.
	 */
	public MapAnnotationPanel(Sensor<BinarySlamMapData> mapSensor, long updateTime) {
		super(new BorderLayout());
		this.setPreferredSize(new Dimension(570, 500));
		this.mapSensor = mapSensor;

		// Register mouse events to notify world click listeners.
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				notifyWorldClickListeners(e);
			};
		});

		// The first fetch comes after 200 ms. After that, updateTime is measured from the end of
		// one fetch to the start of the next, and the single thread means fetches never overlap.
		executor.scheduleWithFixedDelay(updateTask(new WeakReference<MapAnnotationPanel>(this)), 200, updateTime, TimeUnit.MILLISECONDS);
	}

	/**
	 * The task reaches the panel only through the weak reference, so a panel nobody holds any more
	 * is collected and its finalize stops the fetches.
	 */
	private static Runnable updateTask(final WeakReference<MapAnnotationPanel> panel) {
		return new Runnable() {
			@Override
			public void run() {
				MapAnnotationPanel annotationPanel = panel.get();
				if (annotationPanel != null) {
					annotationPanel.updateMap();
				}
			}
		};
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		executor.shutdownNow();
	}

	/**
	 * Fetches the map from the associated map sensor, converts it to
	 * an image and schedules a repaint method (which is more or less the
	 * update() method that paints the previously fetched map).
	 */
	private synchronized void updateMap() {
		try {
			BinarySlamMapData newSlamMap = mapSensor.readLast(0);

			// A null read keeps the previous map, image and transforms, which are simply
			// repainted.
			if (newSlamMap != null) {
				slamMap = newSlamMap;
				slamImage = SlamTools.slamMapToImage(slamMap);
				// Scales map cells to the panel size measured at fetch time, so a resize shows
				// only after the next update. For example, a 570x500 panel with a 285x250 map
				// gives 2.0 on both axes.
				imageTransform = new AffineTransform(getWidth() / ((double) slamMap.getWidth()), 0, 0, getHeight() / ((double) slamMap.getHeight()), 0, 0);
				pointTransform = new AffineTransform(imageTransform);
				pointTransform.scale(1, -1);
				// The transforms apply right to left: translate, flip, then scale. This turns grid
				// row 0 into the bottom pixel row. For a 250-row map shown 2x: y=0 gives
				// (0-249)*-1*2=498, and y=249 gives 0.
				pointTransform.translate(0, -(slamMap.getHeight() - 1));
			}

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					repaint();
				}
			});
		} catch (Throwable e) {
			LOGGER.warn("Throwable caught while updating map panel.", e);
		}
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.clearRect(0, 0, getWidth(), getHeight());
		drawMap(g2);
	}



	/**
	 * Draws the map image, robot position and orientation and the annotations.
	 * @param g2 A graphics context to draw on.
	 */
	private synchronized void drawMap(Graphics2D g2) {
		if (slamImage != null) {
			g2.drawImage(slamImage, imageTransform, this);

			// Draw robot position and orientation.
			int slamPosX = slamMap.x2idx(slamMap.getX());
			int slamPosY = slamMap.y2idx(slamMap.getY());
			g2.setColor(Color.YELLOW);
			
			double[] slamPos = new double[] {slamPosX, slamPosY};
			this.pointTransform.transform(slamPos, 0, slamPos, 0, 1);
			this.drawPose(g2, (int)slamPos[0], (int)slamPos[1], slamMap.getYaw(), true,
					String.format("(%.3f,%.3f)", slamMap.getX(), slamMap.getY()));
			
			
			//draw other selected Areas.
			if(this.areas != null) {
				for(MapArea mapArea : this.areas.values()) {
					for(MapRegion region : mapArea.getRegions()) {
						g2.setColor(getAreaColor(mapArea.getType()));
						this.drawRegion(g2, region);
					
						if(region.getViewPoint() != null) {
							g2.setColor(Color.pink);
							//draw view point
							double[] point = new double[] {slamMap.x2idx(region.getViewPoint().getX()), slamMap.y2idx(region.getViewPoint().getY())};
							this.pointTransform.transform(point, 0, point, 0, 1);
							
							int x = (int) point[0];
							int y = (int) point[1];
							this.drawPose(g2, x, y, region.getViewPoint().getYaw(), true, "");
							
						}
					}
				}
			}
			
			//draw current selected Region
			if(this.currentRegion != null) {
				// Drawn after the stored areas so the region being edited appears on top.
				g2.setColor(Color.blue);
				this.drawRegion(g2, this.currentRegion);
			
				if(this.currentRegion.getViewPoint() != null) {
					g2.setColor(Color.pink);
					//draw view point
					double[] point = new double[] {slamMap.x2idx(this.currentRegion.getViewPoint().getX()), slamMap.y2idx(this.currentRegion.getViewPoint().getY())};
					this.pointTransform.transform(point, 0, point, 0, 1);
					
					int x = (int) point[0];
					int y = (int) point[1];
					this.drawPose(g2, x, y, this.currentRegion.getViewPoint().getYaw(), true, "");
				}
			}
		}
	}

	
	/**
	 * Uses slamMap and pointTransform, so call it only while a map is loaded. The label sits at
	 * the bounding-box centre, which is the panel origin when the region has no points.
	 */
	private void drawRegion(Graphics2D g2, MapRegion region) {
		Polygon polygon = new Polygon();
		
		for(MapPoint p : region.getPoints()) {
			this.addPoint2Polygon(polygon, p.getX(), p.getY());
		}
		g2.drawPolygon(polygon);
		
		//draw polygonlabel
		g2.drawString(region.getLabel(), (float) polygon.getBounds2D().getCenterX(), (float) polygon.getBounds2D().getCenterY());
	}
	
	
	/**
	 * Types not listed get cyan. A null type throws NullPointerException in the switch.
	 */
	private Color getAreaColor(MapArea.MapAreaType type) {
		switch(type) {
			case NOGO: return Color.RED;
			case ROOM: return Color.ORANGE;
			case INTEREST: return Color.GREEN;
			case PERSON: return Color.YELLOW;
			case DISTURB: return Color.MAGENTA;
				
			default: return Color.CYAN;
		}
	}

	/**
	 * Converts world metres to grid cells and then to panel pixels, truncating toward zero.
	 */
	private void addPoint2Polygon(Polygon polygon, double dx, double dy) {
		double[] point = new double[] {slamMap.x2idx(dx), slamMap.y2idx(dy)};
		this.pointTransform.transform(point, 0, point, 0, 1);
		int x = (int) point[0];
		int y = (int) point[1];
		polygon.addPoint(x, y);
	}

	/**
	 * Draws a pose, i.e. a robots position and orientation.
	 * @param g2 A graphics context to draw on.
	 * @param x Robot position's x coordinate on the map image.
	 * @param y Robot position's y coordinate on the map image.
	 * @param yaw Robot orientation.
	 * @param drawOrientation Flag to tell if the orientation should be drawn.
	 * @param description Text drawn next to the pose, skipped if blank.
	 */
	private void drawPose(Graphics2D g2, int x, int y, double yaw,
			boolean drawOrientation, String description) {
		// Draw the pose and its orientation.
		int circleRadius = 5;
		// Width and height of 2r+1 give an 11-pixel circle centred on (x, y).
		g2.drawOval(x - circleRadius, y - circleRadius, 2 * circleRadius + 1,
				2 * circleRadius + 1);
		

		if (drawOrientation) {
			float lineLength = circleRadius + 3;
			// This works because a positive yaw value means a rotation by this
			// much in counterclockwise direction. However: The y coordinate 
			// axis on the image points down...
			g2.drawLine(x, y, 
					x + (int) (Math.cos(yaw) * lineLength), 
					y - (int) (Math.sin(yaw) * lineLength));
		}
		if (description != null && !"".equals(description.trim())) {
				g2.drawString(description, x + circleRadius, y - circleRadius);
		}
	}

	/**
	 * Inverting fails only if a scale factor is zero, i.e. the panel had zero width or height when
	 * the map was fetched.
	 */
	private Pair<Integer> panelCoordinates2Grid(Pair<Integer> panelCoordinates) {
		AffineTransform reverse;
		try {
			reverse = pointTransform.createInverse();
			double[] point = new double[] {panelCoordinates.getFirst(), panelCoordinates.getSecond()};
			reverse.transform(point,0,point,0,1);
			// A column's pixels invert to [column, column + 1), a row's to (row - 1, row].
			return new Pair<Integer>((int)point[0], (int)Math.ceil(point[1]));
		} catch (NoninvertibleTransformException e) {
			LOGGER.warn("Could not invert SLAM map transform.", e);
			throw new IllegalStateException("Could not invert transformation that should be invertible?!");
		}

	}

	/**
	 * Calls the worldClicked()-method of every registered listener and passes
	 * it a Pair of Doubles being the clicked coordinate on the world. The list
	 * of click listeners is cloned before the listeners are notified on the
	 * fly.
	 * @param mouseEvent The mouse event containing the click information.
	 */
	private void notifyWorldClickListeners(MouseEvent mouseEvent) {
		// A click before the first map has no grid to fall in and is ignored.
		if (pointTransform == null) {
			return;
		}
		Pair<Integer> panelCoordinates = new Pair<>(mouseEvent.getX(), mouseEvent.getY());
		Pair<Integer> gridCoordinates = panelCoordinates2Grid(panelCoordinates);
		Pair<Double> worldCoordinates;
		// Locked so updateMap cannot replace slamMap between the x and y conversions.
		synchronized (MapAnnotationPanel.this) {
			double worldX = this.slamMap.idx2x(gridCoordinates.getFirst());
			double worldY = this.slamMap.idx2y(gridCoordinates.getSecond());
			worldCoordinates = new Pair<Double>(worldX, worldY);
		}
		// Iterating a copy lets a listener add or remove listeners from inside worldClicked.
		List<WorldClickListener> listenersCopy = new ArrayList<>(listeners);
		for (WorldClickListener listener: listenersCopy)
			listener.worldClicked(worldCoordinates, mouseEvent);
	}

	/**
	 * Adds a click listener that listens for click events on the map.
	 * @param listener The listener to be added.
	 */
	public void addWorldClickListener(WorldClickListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a click listener that listens for click events on the map.
	 * @param listener The listener to remove.
	 * @return True is successfully deleted, false if the listener 
	 * was not listed to begin with.
	 */
	public boolean removeWorldClickListener(WorldClickListener listener) {
		return listeners.remove(listener);
	}
	
	/**
	 * Keeps the caller's map and region objects themselves, so later changes to them appear on the
	 * next repaint.
	 */
	public void updateAnnotations(HashMap<String, MapArea> areas, MapRegion currentRegion) {
		this.areas = areas;
		this.currentRegion = currentRegion;
		this.repaint();
	}
	
	/**
	 * The map panel should be able to notify its listeners on click events
	 * containing information about the clicked coordinate.
	 */
	public interface WorldClickListener {

		/**
		 * Called when the map image is clicked on.
		 * @param worldCoordinates The clicked coordinate in world coordinates
		 * relative to the map's origin.
		 * @param mouseEvent Information about the click event.
		 */
		void worldClicked(Pair<Double> worldCoordinates, MouseEvent mouseEvent);
	}
}

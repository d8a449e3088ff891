/*
 * Shows a SLAM grid map in a Swing panel and draws over it the robot's map pose, its interpolated
 * position, the navigation goal and the global plan. A single background thread polls the sensors
 * and the navigation actuator and stores the results under the panel's monitor. It then queues a
 * repaint, and painting reads those fields under the same monitor. Mouse clicks go back through
 * the inverse of the point transform to a grid cell, then to world coordinates, which are handed
 * to the registered WorldClickListeners. main builds a manager with a fixed in-code configuration
 * and opens the panel in a window.
 */
package de.melvodex.airobots.bonsai.util.slam.gui;

import de.melvodex.airobots.bonsai.actuators.NavigationActuator;
import de.melvodex.airobots.bonsai.core.BonsaiManager;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.core.configuration.ConfigurationParser;
import de.melvodex.airobots.bonsai.core.configuration.ConfiguredActuator;
import de.melvodex.airobots.bonsai.core.configuration.ConfiguredCoreObjectFactory;
import de.melvodex.airobots.bonsai.core.configuration.ConfiguredSensor;
import de.melvodex.airobots.bonsai.util.Pair;
import de.melvodex.airobots.bonsai.util.slam.SlamTools;
import de.melvodex.airobots.bonsai.xcf.XcfFactory;
import de.melvodex.airobots.bonsai.xcf.actuators.XcfNavigationActuator;
import de.melvodex.airobots.bonsai.xcf.sensors.XcfBinarySlamSensor;
import de.melvodex.airobots.bonsai.xcf.sensors.XcfBtlPublisherSensor;
import de.melvodex.airobots.btl.data.BinarySlamMapData;
import de.melvodex.airobots.btl.data.GlobalPlan;
import de.melvodex.airobots.btl.data.NavigationGoalData;
import de.melvodex.airobots.btl.data.PositionData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Panel that can be inserted into a Swing GUI to show the map. It can be updated periodically by the map sensor.
 * The map is drawn along with the current position and potentially other information like the navigation goal.
 *
 */
public class MapPanel extends JPanel {

    private static final long serialVersionUID = 3347424196567633051L;

    private static final Logger LOGGER = Logger.getLogger(MapPanel.class);
    private Sensor<BinarySlamMapData> mapSensor;

    private Sensor<PositionData> positionSensor;

    /**
     * Listeners are called in the order they were added; the same listener may be added more than
     * once and is then called once per registration.
     */
    private final List<WorldClickListener> listeners = new ArrayList<>();

    private final NavigationActuator navigation;

    private final Sensor<GlobalPlan> planSensor;

    /**
     * The image made from slamMap; it is always replaced together with slamMap, so the image and
     * the map it was drawn from stay paired.
     */
    private BufferedImage slamImage;

    private BinarySlamMapData slamMap;

    /**
     * Latest value from the position sensor; it is replaced on every update, even when the read
     * returns null.
     */
    private PositionData interpolPos;
    private NavigationGoalData goal;
    private GlobalPlan planData;

    /**
     * Its single thread means two updateMap runs never overlap.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Scales the map image, one pixel per cell, to fill the panel as it was sized when the map
     * arrived.
     */
    private AffineTransform imageTransform;
    /**
     * Maps grid cell indices to panel pixels; unlike imageTransform it flips the y axis, so grid
     * row 0 is drawn at the bottom of the panel.
     */
    private AffineTransform pointTransform;

    /**
     * Constructor
     * @param mapSensor the map sensor
     * @param navigation the navigation actuator.
     * @param positionSensor the position sensor. Position data is supposed to have the same origin as the SLAM maps.
     * @param planSensor the btl global plan sensor.
     * @param updateTime the time between updates in milliseconds.
     */
    public MapPanel(Sensor<BinarySlamMapData> mapSensor, NavigationActuator navigation, Sensor<PositionData> positionSensor, Sensor<GlobalPlan> planSensor, long updateTime) {
        super(new BorderLayout());
        // This is only a preference: the transforms use the panel's actual size at the moment each
        // map arrives.
        this.setPreferredSize(new Dimension(570,500));
        this.mapSensor = mapSensor;
        this.positionSensor = positionSensor;
        this.navigation = navigation;
        this.planSensor = planSensor;
        // Clicks arrive on the event dispatch thread.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                notifyWorldClickListeners(e);
            }
        });

        // The first update runs after 200 ms. Each later one starts updateTime ms after the
        // previous one ends, so a slow sensor read delays the next update rather than stacking
        // runs.
        executor.scheduleWithFixedDelay(updateTask(new WeakReference<MapPanel>(this)), 200, updateTime, TimeUnit.MILLISECONDS);
    }

    /**
     * The task reaches the panel only through the weak reference, so a panel nobody holds any more
     * is collected and its finalize stops the updates.
     */
    private static Runnable updateTask(final WeakReference<MapPanel> panel) {
        return new Runnable() {
            @Override
            public void run() {
                // Null once the panel has been garbage collected; the run then does nothing until
                // finalize shuts the executor down.
                MapPanel mapPanel = panel.get();
                if (mapPanel != null) {
                    mapPanel.updateMap();
                }
            }
        };
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // shutdownNow also interrupts an update that is running at that moment.
        executor.shutdownNow();
    }

    private void updateMap() {
        // Everything is caught, down to Throwable, because the scheduled executor stops running a
        // task for good once it throws; one bad update must not end all later ones.
        try{
            // The reads may block, so they run outside the lock that drawMap takes; only the
            // fields are set under it.
            PositionData newInterpolPos = positionSensor.readLast();
            BinarySlamMapData newSlamMap = mapSensor.readLast(0);
            synchronized (this) {
                interpolPos = newInterpolPos;
                // A null read keeps the previous map, image and transforms.
                if(newSlamMap != null){
                    slamMap = newSlamMap;
                    slamImage = SlamTools.slamMapToImage(slamMap);
                    // The scale is panel size over map size per axis. Example: a 570x500 panel and
                    // a 100x100 map give 5.7 pixels per cell in x and 5.0 in y.
                    imageTransform =
                            new AffineTransform(
                                    ((double)getWidth()) / ((double)slamMap.getWidth()), 0d,
                                    0d, ((double)getHeight()) / ((double)slamMap.getHeight()),
                                    0d, 0d);
                    // The two steps below are applied to a point before imageTransform: translate
                    // first, then flip. With a height of 100 cells, row y becomes 99 - y. The 5.0
                    // scale then gives pixel 5*(99 - y), so row 0 lands at pixel 495 and row 99 at
                    // pixel 0.
                    pointTransform = new AffineTransform(imageTransform);
                    pointTransform.scale(1, -1);
                    pointTransform.translate(0, -(((double)(slamMap.getHeight()))-1));
                }
            }
            NavigationGoalData newGoal;
            try {
                // If the goal lookup fails, the goal is cleared and no goal marker is drawn until
                // a lookup succeeds.
                newGoal = navigation.getCurrentGoal();
            } catch (IOException e) {
                newGoal = null;
            }
            synchronized (this) {
                goal = newGoal;
            }
            try {
                LOGGER.debug("Updating global plan");
                // The plan is only replaced when the sensor reports new data; otherwise the last
                // plan keeps being drawn.
                if(planSensor.hasNext()) {
                    GlobalPlan newPlanData = planSensor.readLast(100);
                    synchronized (this) {
                        planData = newPlanData;
                    }
                    LOGGER.debug("Got new global plan");
                }
            } catch (IOException e) {
                LOGGER.warn("Error updating global plan",e);
            }
            // Repainting is handed to the event dispatch thread, since this runs on the executor
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    repaint();
                }
            });

        }
        catch (Throwable e) {
            // The failure is only logged, and the next scheduled update runs as usual.
            LOGGER.warn("Throwable caught while updating map panel.", e);
        }
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // Clears to the background colour first, so markers from the previous frame don't remain.
        g2.clearRect(0, 0, getWidth(), getHeight());
        drawMap(g2);

    }

    /**
     * This shares the monitor with updateMap's field updates, so painting on the event thread never
     * sees a new map paired with the old transform or image.
     */
    private synchronized void drawMap(Graphics2D g2){
        // slamImage is set in the same locked block as slamMap and both transforms, so a non-null
        // image means all of them are usable.
        if(slamImage != null){
            g2.drawImage(slamImage, imageTransform, this);

            // draw the SLAM map origin
            g2.setColor(Color.GREEN);
            // The origin values go straight into pointTransform with no x2idx/y2idx conversion, so
            // they are treated as grid indices.
            double[] slamOrigin = new double[]{slamMap.getOriginX(), slamMap.getOriginY()};
            pointTransform.transform(slamOrigin, 0, slamOrigin, 0, 1);
            drawPose(g2, (int)slamOrigin[0], (int)slamOrigin[1], 0, true, "(0,0)");

            // draw the SLAM position
            int slamPosX = slamMap.x2idx(slamMap.getX());
            int slamPosY = slamMap.y2idx(slamMap.getY());
            g2.setColor(Color.RED);
            double[] slamPos = new double[]{slamPosX, slamPosY};
            pointTransform.transform(slamPos, 0, slamPos, 0, 1);
            drawPose(g2, (int)slamPos[0], (int)slamPos[1], slamMap.getYaw(), true, String.format("(%.3f,%.3f)", slamMap.getX(), slamMap.getY()));

            // draw the interpolated position
            int interpolPosX = slamMap.x2idx(interpolPos.getX());
            int interpolPosY = slamMap.y2idx(interpolPos.getY());
            g2.setColor(Color.ORANGE);
            double[] interpolPosVec = new double[]{interpolPosX, interpolPosY};
            pointTransform.transform(interpolPosVec, 0, interpolPosVec, 0, 1);
            drawPose(g2, (int)interpolPosVec[0], (int)interpolPosVec[1], interpolPos.getYaw(), true,  String.format("(%.3f,%.3f)", interpolPos.getX(), interpolPos.getY()));

            if(goal!=null){
                g2.setColor(Color.BLUE);
                // The goal is projected the same way: world coordinates to a cell index, then to a
                // panel pixel.
                double[] navGoal = {slamMap.x2idx(goal.getX()), slamMap.y2idx(goal.getY())};
                pointTransform.transform(navGoal, 0, navGoal, 0, 1);
                drawPose(g2, (int)navGoal[0], (int)navGoal[1], goal.getYaw(), true,  String.format("(%.3f,%.3f)", goal.getX(), goal.getY()));
            }
            if(planData!=null) {
                LOGGER.info("Drawing plan of size " + planData.size());
                g2.setColor(Color.GREEN);
                // Waypoints are projected one by one and collected in order, so the polyline
                // follows the plan's order.
                List<Integer> xs = new LinkedList<>();
                List<Integer> ys = new LinkedList<>();
                for(NavigationGoalData wp : planData){
                    double[] pointCoords = new double[]{slamMap.x2idx(wp.getX()), slamMap.y2idx(wp.getY())};
                    pointTransform.transform(pointCoords, 0, pointCoords, 0 , 1);
                    xs.add((int)pointCoords[0]);
                    ys.add((int)pointCoords[1]);
                }
                int[] xArray = new int[xs.size()]; int[] yArray = new int[ys.size()];
                for (int i = 0; i < xs.size(); i++)
                {
                    xArray[i] = xs.get(i);
                    yArray[i] = ys.get(i);
                }
                // Consecutive waypoints are joined into one open line; the last point is not
                // connected back to the first.
                g2.drawPolyline(xArray, yArray, xArray.length);
            }
        }
    }

    private void drawPose(Graphics2D g2, int x, int y, double yaw, boolean drawOrientation, String description){
        final int circleRadius = 5;
        // The width and height are 2*5+1 = 11, so the circle is centred on the pixel (x, y).
        g2.drawOval(x - circleRadius, y - circleRadius, circleRadius * 2 + 1, circleRadius * 2 + 1);
        if (drawOrientation) { // draw a small line indicating the orientation
            float lineLength = circleRadius + 3;
            // Screen y grows downward, so the sine term is subtracted. This way a positive yaw
            // turns counterclockwise on screen; yaw π/2 draws the 8-pixel line straight up to (x,
            // y-8).
            g2.drawLine(x, y, x + (int)(Math.cos(yaw) * lineLength), y - (int) (Math.sin(yaw) * lineLength));
        }
        // Null or blank labels are skipped; a label is drawn up and to the right of the marker.
        if(description!=null && !"".equals(description.trim())){
            g2.drawString(description, x + circleRadius, y - circleRadius);
        }
    }

    private Pair<Integer> panelCoordinates2Grid(Pair<Integer> panelCoordinates){
        try {
            // This needs a map to have been received, since pointTransform is only set once
            // slamMap is non-null. The inverse turns a panel pixel back into a grid cell; a row's
            // pixels invert to (row - 1, row], so the row is rounded up.
            AffineTransform reverse = pointTransform.createInverse();
            double[] point = new double[]{panelCoordinates.getFirst(), panelCoordinates.getSecond()};
            reverse.transform(point, 0, point, 0,1 );
            // Example with the 5.7/5.0 scales and 100 rows: pixel (12, 497) inverts to x = 12/5.7
            // ≈ 2.1 and y = 99 - 497/5.0 = -0.6. These give cell (2, 0): x is truncated and y is
            // rounded up.
            return new Pair<>((int) point[0], (int) Math.ceil(point[1]));
        } catch (NoninvertibleTransformException e) {
            // The transform can only be singular if a scale factor was zero, for example if the
            // panel had zero width or height when the map arrived.
            LOGGER.warn("Could not invert SLAM map transform.", e);
            throw new IllegalStateException("Could not invert transformation that should be invertible?!");
        }
    }



    private void notifyWorldClickListeners(MouseEvent mouseEvent) {
        // A click before the first map has no grid to fall in and is ignored.
        if (pointTransform == null) {
            return;
        }
        Pair<Integer> panelCoordinates = new Pair<>(mouseEvent.getX(), mouseEvent.getY());
        Pair<Integer> gridCoordinates = panelCoordinates2Grid(panelCoordinates);
        Pair<Double> worldCoordinates;
        // Holding the monitor keeps the update thread from swapping slamMap halfway through the
        // conversion.
        synchronized (this) {
            double worldX = slamMap.idx2x(gridCoordinates.getFirst());
            double worldY = slamMap.idx2y(gridCoordinates.getSecond());
            worldCoordinates = new Pair<>(worldX, worldY);
        }
        // Iterating over a copy lets a listener add or remove listeners from inside worldClicked
        // without disturbing the loop.
        List<WorldClickListener> listenersCopy = new ArrayList<>(listeners);
        for(WorldClickListener listener : listenersCopy){
            listener.worldClicked(worldCoordinates, mouseEvent);
        }
    }

    /**
     * Adds a listener, that is notified if the user clicks on the map.
     * @param listener the listener to notify.
     */
    public void addWorldClickListener(WorldClickListener listener){
        // Not synchronized; listeners are expected to be added from the thread that handles
        // clicks.
        this.listeners.add(listener);
    }

    /**
     * Removes the listener.
     * @param listener the listener to remove.
     * @return true if the listener existed.
     */
    public boolean removeWorldClickListener(WorldClickListener listener){
        // Removes only the first registration of a listener that was added more than once.
        return this.listeners.remove(listener);
    }

    /**
     * An interface for listeners that are called when the user clicks on the map.
     *
     */
    public interface WorldClickListener {

        /**
         * Click event listener getting notified if the user clicks on the map.
         * @param worldCoordinates the coordinates on the SLAM map (real world coordinates in meters)
         * @param mouseEvent the original mouse event.
         */
        void worldClicked(Pair<Double> worldCoordinates, MouseEvent mouseEvent);
    }

    public static void main(String[] args) {
        // Sets log4j to log to the console, so the debug messages below are visible.
        BasicConfigurator.configure();
        LOGGER.debug("Got manager, trying to get sensor...");
        BonsaiManager manager = BonsaiManager.getInstance();
        // This parser builds the configuration in code: one XCF factory, one navigation actuator
        // and two sensors.
        manager.setParser(new ConfigurationParser() {
            @Override
            public Set<ConfiguredActuator> getConfiguredActuators() throws IllegalStateException {
                ConfiguredActuator navigationAct = new ConfiguredActuator();
                navigationAct.setActuatorClassName(XcfNavigationActuator.class.getName());
                navigationAct.setFactoryClassName(XcfFactory.class.getName());
                navigationAct.setInterfaceClassName(NavigationActuator.class.getName());
                navigationAct.setKey("NavigationActuator");
                Map<String, String> navActOptions = new HashMap<>();
                navActOptions.put("serverName", "Sunflower");
                navigationAct.setOptions(navActOptions);
                HashSet<ConfiguredActuator> set = new HashSet<>();
                set.add(navigationAct);
                return set;
            }

            @Override
            public Set<ConfiguredCoreObjectFactory> getConfiguredFactories() throws IllegalStateException {
                ConfiguredCoreObjectFactory xcfFactory = new ConfiguredCoreObjectFactory();
                xcfFactory.setFactoryClassName(XcfFactory.class.getName());
                xcfFactory.setFactroyOptions(new HashMap<String, String>());
                HashSet<ConfiguredCoreObjectFactory> set = new HashSet<>();
                set.add(xcfFactory);
                return set;
            }

            @Override
            public Set<ConfiguredSensor> getConfiguredSensors() throws IllegalStateException {
                ConfiguredSensor slamSensor = new ConfiguredSensor();
                slamSensor.setDataType(BinarySlamMapData.class.getName());
                slamSensor.setFactoryClassName(XcfFactory.class.getName());
                slamSensor.setKey("SlamSensor");
                slamSensor.setSensorClassName(XcfBinarySlamSensor.class.getName());
                Map<String, String> slamSensorOptions = new HashMap<>();
                slamSensorOptions.put("publisherName", "SlamMap");
                slamSensor.setOptions(slamSensorOptions);
                ConfiguredSensor globalPlanSensor = new ConfiguredSensor();
                globalPlanSensor.setDataType(GlobalPlan.class.getName());
                globalPlanSensor.setFactoryClassName(XcfFactory.class.getName());
                globalPlanSensor.setKey("GlobalPlanSensor");
                globalPlanSensor.setSensorClassName(XcfBtlPublisherSensor.class.getName());
                Map<String, String> globalPlanSensorOptions = new HashMap<>();
                globalPlanSensorOptions.put("publisherName", "GlobalPlan");
                globalPlanSensor.setOptions(globalPlanSensorOptions);
                HashSet<ConfiguredSensor> set = new HashSet<>();
                set.add(slamSensor);
                set.add(globalPlanSensor);
                return set;
            }

            // It ignores the given location, so the argument passed to configure below is never
            // read by this parser.
            @Override
            public void parseFile(URI configurationUrl) throws IOException, ParseException, IllegalStateException {

            }
        });
        manager.configure("foo");
        Sensor<BinarySlamMapData> slamSensor = manager.createSensor("SlamSensor", BinarySlamMapData.class);
        // The position sensor is created from the same "SlamSensor" key as the map sensor, but
        // with PositionData as the data type.
        Sensor<PositionData> posSensor = manager.createSensor("SlamSensor", PositionData.class);
        Sensor<GlobalPlan> gpsSensor = manager.createSensor("GlobalPlanSensor", GlobalPlan.class);
        NavigationActuator actuator = manager.createActuator("NavigationActuator", NavigationActuator.class);
        LOGGER.debug("Got sensor & actuator, starting GUI...");
        MapPanel panel = SlamTools.showMapPanelWindow(slamSensor, posSensor, actuator, gpsSensor, false);
        // The panel's root container is cast to JFrame, which assumes showMapPanelWindow placed
        // the panel in a JFrame.
        JFrame frame =  (JFrame)SwingUtilities.getRoot(panel);
        // Closing the window ends the JVM, which also stops the executor's thread; by default that
        // thread is not a daemon and would otherwise keep the process alive.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    }
}

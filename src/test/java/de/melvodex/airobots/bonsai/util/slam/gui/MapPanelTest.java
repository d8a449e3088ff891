package de.melvodex.airobots.bonsai.util.slam.gui;

import static org.easymock.EasyMock.createNiceMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import de.melvodex.airobots.bonsai.actuators.NavigationActuator;
import de.melvodex.airobots.bonsai.core.BonsaiManager;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.standins.GlobalPlanStandIn;
import de.melvodex.airobots.bonsai.standins.SlamMapStandIn;
import de.melvodex.airobots.bonsai.standins.StandInLauncher;
import de.melvodex.airobots.bonsai.standins.SunflowerStandIn;
import de.melvodex.airobots.bonsai.util.Pair;
import de.melvodex.airobots.btl.data.BinarySlamMapData;
import de.melvodex.airobots.btl.data.GlobalPlan;
import de.melvodex.airobots.btl.data.PositionData;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.sf.xcf.XcfManager;

import org.junit.After;
import org.junit.Test;

/**
 * The MapPanel program, started as the README starts it (the launcher with the device stand-ins):
 * a click gives listeners the world coordinates of the clicked cell; and the map panels' updates
 * against sensors mocked here. Run under Xvfb.
 */
public class MapPanelTest {

	private JFrame frame;

	@After
	public void tearDown() throws Exception {
		if (frame != null) {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
		XcfManager xcf = XcfManager.createXcfManager();
		xcf.withdraw(SlamMapStandIn.NAME);
		xcf.withdraw(SunflowerStandIn.NAME);
		xcf.withdraw(GlobalPlanStandIn.NAME);
		// the program set its own parser; later tests configure from files
		BonsaiManager.getInstance().setParser(null);
	}

	/**
	 * Clicks the pixel until a listener has set clicked, at most 100 times: the panel ignores clicks
	 * until it has fetched a map.
	 */
	static void clickUntilHeard(Component panel, int x, int y, AtomicReference<?> clicked) throws Exception {
		MouseEvent click = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
		for (int i = 0; i < 100 && clicked.get() == null; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(click));
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> Sensor<T> sensor() {
		return createNiceMock(Sensor.class);
	}

	@Test(timeout = 10000)
	public void paintsTheLastMapWhileAnUpdateWaitsForAPosition() throws Exception {
		BinarySlamMapData map = new BinarySlamMapData(0, 0, 0, "map", 20, 10, 0.5, 5, 2);
		map.setSlamMap(new float[200]);
		CountDownLatch waiting = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Sensor<BinarySlamMapData> maps = sensor();
		expect(maps.readLast(0)).andReturn(map).andStubReturn(null);
		Sensor<PositionData> positions = sensor();
		// the second update reads no map; the third waits for its position
		expect(positions.readLast()).andReturn(map).times(2).andAnswer(() -> {
			waiting.countDown();
			release.await();
			return map;
		});
		NavigationActuator navigation = createNiceMock(NavigationActuator.class);
		Sensor<GlobalPlan> plans = sensor();
		replay(maps, positions, navigation, plans);
		MapPanel panel = new MapPanel(maps, navigation, positions, plans, 10);
		panel.setSize(200, 100);
		waiting.await();
		try {
			panel.paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).createGraphics());
		} finally {
			release.countDown();
		}
	}

	@Test
	public void discardedPanelsAreCollectedAndStopFetching() throws Exception {
		AtomicInteger fetches = new AtomicInteger();
		Sensor<BinarySlamMapData> maps = sensor();
		expect(maps.readLast(0)).andAnswer(() -> {
			fetches.incrementAndGet();
			return null;
		}).anyTimes();
		Sensor<PositionData> positions = sensor();
		NavigationActuator navigation = createNiceMock(NavigationActuator.class);
		Sensor<GlobalPlan> plans = sensor();
		replay(maps, positions, navigation, plans);
		WeakReference<MapPanel> mapPanel = new WeakReference<MapPanel>(new MapPanel(maps, navigation, positions, plans, 10));
		WeakReference<MapAnnotationPanel> annotationPanel =
				new WeakReference<MapAnnotationPanel>(new MapAnnotationPanel(maps, 10));
		for (int i = 0; i < 100 && (mapPanel.get() != null || annotationPanel.get() != null); i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertNull(mapPanel.get());
		assertNull(annotationPanel.get());
		System.runFinalization();
		Thread.sleep(100);
		int count = fetches.get();
		Thread.sleep(300);
		assertEquals(count, fetches.get());
	}

	@Test
	public void clickGivesWorldCoordinatesOfCell() throws Exception {
		StandInLauncher.main(new String[] { MapPanel.class.getName() });
		AtomicReference<MapPanel> panel = new AtomicReference<MapPanel>();
		AtomicReference<Pair<Double>> clicked = new AtomicReference<Pair<Double>>();
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && f instanceof JFrame && ((JFrame) f).getContentPane().getComponent(0) instanceof MapPanel) {
					frame = (JFrame) f;
					panel.set((MapPanel) frame.getContentPane().getComponent(0));
				}
			}
			panel.get().addWorldClickListener((world, event) -> clicked.set(world));
		});

		// The stand-in's map, 90 x 70 cells of 0.1 m with world (0, 0) in cell (45, 35), fills the
		// 570 x 500 panel: pixel (300, 320) lies in column 47 and, rows counted from the bottom, row 25.
		clickUntilHeard(panel.get(), 300, 320, clicked);
		assertNotNull(clicked.get());
		assertEquals(0.2, clicked.get().getFirst(), 1e-9);
		assertEquals(-1.0, clicked.get().getSecond(), 1e-9);
	}
}

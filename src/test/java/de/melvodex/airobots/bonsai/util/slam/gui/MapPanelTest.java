package de.melvodex.airobots.bonsai.util.slam.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.melvodex.airobots.bonsai.core.BonsaiManager;
import de.melvodex.airobots.bonsai.standins.GlobalPlanStandIn;
import de.melvodex.airobots.bonsai.standins.SlamMapStandIn;
import de.melvodex.airobots.bonsai.standins.StandInLauncher;
import de.melvodex.airobots.bonsai.standins.SunflowerStandIn;
import de.melvodex.airobots.bonsai.util.Pair;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.sf.xcf.XcfManager;

import org.junit.After;
import org.junit.Test;

/**
 * The MapPanel program, started as the README starts it (the launcher with the device stand-ins):
 * a click gives listeners the world coordinates of the clicked cell. Run under Xvfb.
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
	 * Clicks the pixel until a listener has set clicked, at most 100 times: the panel can only turn
	 * a click into world coordinates once it has fetched a map.
	 */
	static void clickUntilHeard(Component panel, int x, int y, AtomicReference<?> clicked) throws Exception {
		MouseEvent click = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
		for (int i = 0; i < 100 && clicked.get() == null; i++) {
			Thread.sleep(50);
			try {
				SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(click));
			} catch (InvocationTargetException noMapYet) {
				// the panel has not fetched the map yet
			}
		}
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

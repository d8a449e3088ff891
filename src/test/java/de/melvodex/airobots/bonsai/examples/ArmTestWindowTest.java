/*
 * Drives the ArmTest window through its buttons and checks what the arm server gets and what the
 * window shows or prints. The server and its answers are set up before ArmTest is built. The
 * window is found among the open frames by its title, and its text fields are filled in component
 * order. Each click runs on the event thread and the test waits for it, so the server call and the
 * label update are done before the next assertion.
 */
package de.melvodex.airobots.bonsai.examples;

import static de.melvodex.airobots.bonsai.xcf.RecordedCalls.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.sf.xcf.Server;
import net.sf.xcf.XcfManager;

import org.junit.Test;

/**
 * Each button of the ArmTest window, configured from the shipped etc/armTest.xml, reaches the arm
 * server "Arm", served here through the XCF stand-in and recording its calls. Run under Xvfb.
 */
public class ArmTestWindowTest {

	/** The calls the arm server got, each as "method request". */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Looks only at the direct components of the content pane and clicks every button with that
	 * text; if none matches, nothing happens.
	 */
	private static void click(Component[] window, String button) throws Exception {
		for (Component c : window) {
			if (c instanceof JButton && ((JButton) c).getText().equals(button)) {
				SwingUtilities.invokeAndWait(((JButton) c)::doClick);
			}
		}
	}

	@Test
	public void buttonsReachTheArm() throws Exception {
		Server arm = XcfManager.createXcfManager().createServer("Arm");
		answer(arm, "executeStrategy", "<ARMSTATUS approach='true' lift='false' grasp='true' carry='false'/>", calls);
		answer(arm, "goToPose", "<RESULT reached='true'/>", calls);
		answer(arm, "closeGripperByForce", "<ok/>", calls);
		answer(arm, "openGripperWhenTouching", "<ok/>", calls);
		// ArmTest reads this property to find its configuration, so it must be set before the
		// constructor runs.
		System.setProperty("armTest.config", "etc/armTest.xml");
		new ArmTest();
		JFrame frame = null;
		// If no frame has this title, frame stays null and the next step fails with a
		// NullPointerException.
		for (Frame f : Frame.getFrames()) {
			if (f.getTitle().equals("ArmTest for Biron")) {
				frame = (JFrame) f;
			}
		}
		Component[] window = frame.getContentPane().getComponents();
		// The nine fields in order: x, y, z of the strategy; x, y, z, phi, psi, theta of goTo.
		String[] values = { "1", "2", "3", "4", "5", "6", "0.5", "0.25", "0.125" };
		int field = 0;
		for (Component c : window) {
			if (c instanceof JTextField) {
				((JTextField) c).setText(values[field++]);
			}
		}
		// Relies on the status label being the last component added to the pane.
		JLabel status = (JLabel) window[window.length - 1];

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The strategy result is printed, not shown, so standard output is captured for this one
		// click and restored in finally, even if the click throws.
		System.setOut(new PrintStream(printed, true));
		try {
			click(window, "execute Strategy");
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Approach: true Lift: false Grasp: true Carry: false"));
		click(window, "goToNonLinear");
		assertEquals("Goal reached!", status.getText());
		// Answering goToPose again replaces the reply, so the next goTo reports the goal as not
		// reached.
		answer(arm, "goToPose", "<RESULT reached='false'/>", calls);
		click(window, "goToLinear");
		assertEquals("Goal not reached!", status.getText());
		click(window, "closeByForce");
		click(window, "openWhenTouching");
		String pose = "x=\"4.0\" y=\"5.0\" z=\"6.0\" phi=\"0.5\" psi=\"0.25\" theta=\"0.125\"";
		// Field text "4" is sent as "4.0". closeByForce sends an empty request, and
		// openWhenTouching always sends threshold 0.
		assertEquals(Arrays.asList("executeStrategy <POSE x=\"1.0\" y=\"2.0\" z=\"3.0\" />",
				"goToPose <KATANAPOSE " + pose + " linear=\"false\" />",
				"goToPose <KATANAPOSE " + pose + " linear=\"true\" />",
				"closeGripperByForce ", "openGripperWhenTouching <TOUCH threshold=\"0\" />"), calls);
		frame.dispose();
	}
}

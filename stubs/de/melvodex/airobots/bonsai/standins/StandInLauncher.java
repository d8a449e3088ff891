// Stand-in launcher: starts in this JVM the device stand-ins a program needs, then calls the program's own main.
package de.melvodex.airobots.bonsai.standins;

import java.util.Arrays;

import net.sf.xcf.XcfManager;

import org.apache.log4j.Logger;

/**
 * Runs a program against device stand-ins instead of the robot:
 * {@code StandInLauncher <program main class> [program arguments]}. To run another program, add
 * a case starting its stand-ins to {@link #startStandIns(String, XcfManager)}.
 */
public class StandInLauncher {

	private static final Logger LOGGER = Logger.getLogger(StandInLauncher.class);

	/**
	 * Starts the stand-ins of the program named by args[0], then calls its main with the other
	 * arguments.
	 *
	 * @param args the program's main class, then its arguments
	 * @throws Exception if a stand-in cannot start or the program fails
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			throw new IllegalArgumentException("Usage: StandInLauncher <program main class> [arguments]");
		}
		startStandIns(args[0], XcfManager.createXcfManager());
		LOGGER.info("Stand-ins started, calling " + args[0] + ".main");
		Class.forName(args[0]).getMethod("main", String[].class)
				.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}

	/** Starts the device stand-ins the program's configuration names. */
	private static void startStandIns(String program, XcfManager xcf) throws Exception {
		switch (program) {
		case "de.melvodex.airobots.bonsai.util.slam.gui.MapPanel":
			SlamMapStandIn slam = new SlamMapStandIn();
			slam.start(xcf);
			SunflowerStandIn sunflower = new SunflowerStandIn(slam);
			sunflower.start(xcf);
			new GlobalPlanStandIn(slam, sunflower).start(xcf);
			break;
		case "de.melvodex.airobots.bonsai.examples.ArmTest":
			new ArmStandIn().start(xcf);
			break;
		default:
			throw new IllegalArgumentException("No stand-ins for " + program);
		}
	}
}

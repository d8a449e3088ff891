/*
 * A Swing test window for driving a robot arm through a PoseActuatorTobi. The constructor loads
 * the Bonsai configuration, gets the actuator from BonsaiManager and then builds a frame whose
 * buttons all report to actionPerformed. That handler picks a branch by button text, parses the
 * text fields into pose objects and calls the actuator, printing results to standard output or to
 * the status label. Configuration must succeed before the actuator is created, and the actuator
 * must exist before the buttons are shown, because every handler uses it.
 */
package de.melvodex.airobots.bonsai.examples;

import de.melvodex.airobots.bonsai.actuators.PoseActuatorTobi;
import de.melvodex.airobots.bonsai.core.BonsaiManager;
import de.melvodex.airobots.bonsai.util.helper.ArmStatus;
import de.melvodex.airobots.btl.data.KatanaPoseData;
import de.melvodex.airobots.btl.data.PoseData;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class ArmTest extends JPanel implements ActionListener{
	private static final long	serialVersionUID	= -8127787133332161066L;
	private static final Logger			LOGGER				= Logger.getLogger(ArmTest.class);
	/**
	 * Set once in the constructor and shared by every button branch of actionPerformed.
	 */
	private PoseActuatorTobi poseActuator;
	
	private JLabel xLabel;
	private JLabel yLabel;
	private JLabel zLabel;
	/**
	 * Only the two goto branches write here, so it stays empty until one of them finishes; the
	 * other branches print to standard output instead.
	 */
	private JLabel status;
	
	private JLabel gotoXLabel;
	private JLabel gotoYLabel;
	private JLabel gotoZLabel;
	private JLabel gotoPhiLabel;
	private JLabel gotoPsiLabel;
	private JLabel gotoThetaLabel;
	
	/**
	 * The three execute fields feed only executeStrategy, while the six goto fields are read by
	 * both goto buttons, so both send the same pose.
	 */
	private JTextField executeXTextFild;
	private JTextField executeYTextFild;
	private JTextField executeZTextFild;
	private JTextField gotoXTextFild;
	private JTextField gotoYTextFild;
	private JTextField gotoZTextFild;
	private JTextField gotoPhiTextFild;
	private JTextField gotoPsiTextFild;
	private JTextField gotoThetaTextFild;
	
	public ArmTest() throws IllegalStateException, BonsaiManager.ConfigurationException, URISyntaxException, IOException{
		
		// Installs log4j's default console output first, so logging during the setup below is
		// printed.
		BasicConfigurator.configure();
		try {
			// Failures here are printed and thrown on, so no actuator is created without this
			// configuration.
			BonsaiManager.getInstance().configure(System.getProperty("armTest.config", "/vol/robocup/trunk/etc/bonsai_config/armTest.xml"));
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw e;
		} catch (BonsaiManager.ConfigurationException e) {
			e.printStackTrace();
			throw e;
		}
		// Reached only when configure returned normally, because both caught exceptions are
		// rethrown above.
		poseActuator = BonsaiManager.getInstance().createActuator(
				"PoseActuatorTobi", PoseActuatorTobi.class);
		
		// Runs last so the actuator is already set before any button can be clicked.
		guiSetup();
	}
	
	
	
	/**
	 * Builds a separate JFrame and fills its content pane; this JPanel instance itself is never
	 * added to it.
	 */
	private void guiSetup(){
		JFrame gui = new JFrame("ArmTest for Biron");
		// Closing the window ends the whole JVM.
		gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		gui.setLocation(200, 200);
		
		xLabel = new JLabel("x:");
		yLabel = new JLabel("y:");
		zLabel = new JLabel("z:");
		status = new JLabel();
		
		executeXTextFild = new JTextField(2);
		executeYTextFild = new JTextField(2);
		executeZTextFild = new JTextField(2);
		
		// The button text also serves as its action command, and actionPerformed compares against
		// these exact strings, so renaming a button breaks its branch.
		JButton executeButton = new JButton("execute Strategy");
		executeButton.addActionListener(this);
		
		
		gotoXLabel = new JLabel("x:");
		gotoYLabel = new JLabel("y:");
		gotoZLabel = new JLabel("z:");
		gotoPhiLabel = new JLabel("Phi:");
		gotoPsiLabel = new JLabel("Psi:");
		gotoThetaLabel = new JLabel("Theta:");
		
		
		gotoXTextFild = new JTextField(2);
		gotoYTextFild = new JTextField(2);
		gotoZTextFild = new JTextField(2);
		gotoPhiTextFild = new JTextField(2);
		gotoPsiTextFild = new JTextField(2);
		gotoThetaTextFild = new JTextField(2);
		
		JButton goToNonLinButton = new JButton("goToNonLinear");
		goToNonLinButton.addActionListener(this);
		
		JButton goToLinButton = new JButton("goToLinear");
		goToLinButton.addActionListener(this);
		
		
		JButton closeForceButton = new JButton("closeByForce");
		closeForceButton.addActionListener(this);
		
		JButton openWhenTouchingButton = new JButton("openWhenTouching");
		openWhenTouchingButton.addActionListener(this);
		
		JButton getBoxButton = new JButton("getBox");
		getBoxButton.addActionListener(this);
		
		//Container
		Container pane = gui.getContentPane();
		// Grid plan: row 0 holds the execute fields and button. Rows 1 and 2 hold the six goto
		// fields, with both goto buttons spanning those two rows in columns 10 and 11. Rows 5 to 8
		// hold the gripper buttons and status, each 11 columns wide. Rows 3 and 4 are empty, so
		// they take no height.
		GridBagLayout gbl = new GridBagLayout();

		// setting the layout manager
		pane.setLayout(gbl);

		//execute Strategy
		addComponent(pane, gbl, xLabel, 1, 0, 1, 1, 1, 0);
		addComponent(pane, gbl, executeXTextFild, 2, 0, 2, 1, 1, 0);
		addComponent(pane, gbl, yLabel, 4, 0, 1, 1, 1, 0);
		addComponent(pane, gbl, executeYTextFild, 5, 0, 2, 1, 1, 0);
		addComponent(pane, gbl, zLabel, 7, 0, 1, 1, 1, 0);
		addComponent(pane, gbl, executeZTextFild, 8, 0, 2, 1, 1, 0);
		addComponent(pane, gbl, executeButton, 10, 0, 2, 1, 1, 0);
		
		//first row
		addComponent(pane, gbl, gotoXLabel, 1, 1, 1, 1, 1, 0);
		addComponent(pane, gbl, gotoXTextFild, 2, 1, 2, 1, 1, 0);
		addComponent(pane, gbl, gotoYLabel, 4, 1, 1, 1, 1, 0);
		addComponent(pane, gbl, gotoYTextFild, 5, 1, 2, 1, 1, 0);
		addComponent(pane, gbl, gotoZLabel, 7, 1, 1, 1, 1, 0);
		addComponent(pane, gbl, gotoZTextFild, 8, 1, 2, 1, 1, 0);
		
		//second row
		addComponent(pane, gbl, gotoPhiLabel, 1, 2, 1, 1, 1, 0);
		addComponent(pane, gbl, gotoPhiTextFild, 2, 2, 2, 1, 1, 0);
		addComponent(pane, gbl, gotoPsiLabel, 4, 2, 1, 1, 1, 0);
		addComponent(pane, gbl, gotoPsiTextFild, 5, 2, 2, 1, 1, 0);
		addComponent(pane, gbl, gotoThetaLabel, 7, 2, 1, 1, 1, 0);
		addComponent(pane, gbl, gotoThetaTextFild, 8, 2, 2, 1, 1, 0);
				
		//goto buttons
		addComponent(pane, gbl, goToNonLinButton, 10, 1, 1, 2, 1, 0);
		addComponent(pane, gbl, goToLinButton, 11, 1, 1, 2, 1, 0);
		
		
		//gripper buttons and status
		addComponent(pane, gbl, closeForceButton, 1, 5, 11, 1, 1, 0);
		addComponent(pane, gbl, openWhenTouchingButton, 1, 6, 11, 1, 1, 0);
		addComponent(pane, gbl, getBoxButton, 1, 7, 11, 1, 1, 0);
		addComponent(pane, gbl, status, 1, 8, 11, 1, 1, 0);
		
		gui.pack();
		gui.setVisible(true);
	}
	
	/**
	 * Every call passes weightx 1 and weighty 0, so extra width is shared among the columns while
	 * extra height goes to no row; fill BOTH stretches each component over its whole cell area.
	 */
	private static void addComponent(Container cont, GridBagLayout gbl, Component c, int x, int y,
			int width, int height, double weightx, double weighty) {
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.fill = GridBagConstraints.BOTH; // fill both directions:
		gbc.gridx = x; // x-coordinate of the cell
		gbc.gridy = y; // y-coordinate of the cell
		gbc.gridwidth = width; // number of cells in row
		gbc.gridheight = height; // number of cells in column
		gbc.weightx = weightx; // extra width for table
		gbc.weighty = weighty; // extra length for table

		gbl.setConstraints(c, gbc);

		cont.add(c);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Double.parseDouble throws NumberFormatException on an empty or non-numeric field. Only
		// IOException is caught, so that exception leaves the handler and the actuator is not
		// called. Each actuator call runs on the Swing event thread, so the window does not
		// respond until the call returns.
		if(e.getActionCommand().equals("execute Strategy")){
			System.out.println("Executing Grasp strategy");
			try {
				PoseData pose = new PoseData();
				pose.setX(Double.parseDouble(executeXTextFild.getText()));
				pose.setY(Double.parseDouble(executeYTextFild.getText()));
				pose.setZ(Double.parseDouble(executeZTextFild.getText()));
				
				// The returned ArmStatus holds four stage flags (approach, lift, grasp, carry),
				// which are printed together on one line.
				ArmStatus status = this.poseActuator.executeStrategy(pose);
				System.out.println("Approach: " + status.isApproachPositionReached() + " Lift: " + status.isLiftPositionReached() 
						+ " Grasp: " + status.isGraspingObject() + " Carry: " + status.isCarryPositionReached());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else if(e.getActionCommand().equals("closeByForce")){
			System.out.println("Closing by Force");
			try {
				this.poseActuator.closeGripperByForce();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else if(e.getActionCommand().equals("openWhenTouching")){
			System.out.println("open when touching");
			try {
				this.poseActuator.openGripperWhenTouching(0);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else if(e.getActionCommand().equals("goToNonLinear")){
			System.out.println("goto non linear");
			
			KatanaPoseData pose;
			try {
				pose = new KatanaPoseData();
				pose.setX(Double.parseDouble(gotoXTextFild.getText()));
				pose.setY(Double.parseDouble(gotoYTextFild.getText()));
				pose.setZ(Double.parseDouble(gotoZTextFild.getText()));
				pose.setPhi(Double.parseDouble(gotoPhiTextFild.getText()));
				pose.setPsi(Double.parseDouble(gotoPsiTextFild.getText()));
				pose.setTheta(Double.parseDouble(gotoThetaTextFild.getText()));
				
				// The boolean argument selects the motion: false here for the non-linear button
				// and true in the linear branch below. The returned flag decides which text the
				// status label shows.
				if(this.poseActuator.goTo(pose, false))
					this.status.setText("Goal reached!");
				else
					this.status.setText("Goal not reached!");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else if(e.getActionCommand().equals("goToLinear")){
			System.out.println("goto linear");
			KatanaPoseData pose;
			try {
				pose = new KatanaPoseData();
				pose.setX(Double.parseDouble(gotoXTextFild.getText()));
				pose.setY(Double.parseDouble(gotoYTextFild.getText()));
				pose.setZ(Double.parseDouble(gotoZTextFild.getText()));
				pose.setPhi(Double.parseDouble(gotoPhiTextFild.getText()));
				pose.setPsi(Double.parseDouble(gotoPsiTextFild.getText()));
				pose.setTheta(Double.parseDouble(gotoThetaTextFild.getText()));
				
				if(this.poseActuator.goTo(pose, true))
					this.status.setText("Goal reached!");
				else
					this.status.setText("Goal not reached!");
			} catch (IOException e1) {
				e1.printStackTrace();
			}	   
		}else if(e.getActionCommand().equals("getBox")){
			// This branch only prints to standard output and makes no actuator call.
			System.out.println("getBox");
		}
	}

	/**
	 * Main method.
	 * 
	 * @param args
	 *            Command line parameters
	 */
	public static void main(final String[] args) {
		try {
			// The constructor builds and shows the window, and main then returns while the Swing
			// event thread keeps the program running. Any failure in configuration or actuator
			// creation is printed, and the program exits with status 1.
			new ArmTest();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}

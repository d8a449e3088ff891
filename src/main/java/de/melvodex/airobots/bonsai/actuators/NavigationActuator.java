package de.melvodex.airobots.bonsai.actuators;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.btl.data.GoalReachedData;
import de.melvodex.airobots.btl.data.NavigationGoalData;

import java.io.IOException;

/**
 * 
 * The navigation actuator is used to navigate the robot in a goal arena.
 * The robot needs to have been localized for this module to work
 * properly.
 * 
 */
public interface NavigationActuator extends Actuator{
	
	/**
	 * Sets a new navigation target.
	 *
	 * @param target the target to reach
	 * @throws IOException if communication error occures
	 */
	public void setGoal(NavigationGoalData target) throws IOException; 

	/**
	 * checks if the target goal was reached
	 * @return GoalReachedData object
	 * @throws IOException if communication error occures
	 */
	public GoalReachedData isGoalReached() throws IOException;
	
	/**
	 * Stops the navigation module immediately
	 * @throws IOException if communication error occures
	 */
	public void manualStop() throws IOException;
	
	/**
	 * asks navigation for its current target. May not be the same as last set
	 * goal
	 * @return the current target of the navigation
	 * @throws IOException if communication error occured
	 */
	public NavigationGoalData getCurrentGoal() throws IOException;
	
}

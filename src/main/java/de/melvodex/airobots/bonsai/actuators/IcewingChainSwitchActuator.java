package de.melvodex.airobots.bonsai.actuators;

import de.melvodex.airobots.bonsai.core.Actuator;

import java.io.IOException;

/**
 * Switches the chain on or off; either call may fail with IOException when communication breaks.
 */
public interface IcewingChainSwitchActuator extends Actuator{

	/**
	 * Deactivates the chain
	 * @throws IOException if communication error occures
	 */
	public void deactivateChain() throws IOException;
	
	/**
	 * Activates the chain
	 * @throws IOException if communication error occures
	 */
	public void activateChain() throws IOException;
}

/*
 * Declares an actuator that takes a document name and set of states, then single state names.
 */
package de.melvodex.airobots.bonsai.actuators;

import de.melvodex.airobots.bonsai.core.Actuator;

import java.io.IOException;
import java.util.Set;

public interface StateVisualizerActuator extends Actuator
{

	void configure(String documentName, Set<String> states) throws IOException;
	
	void setState(String state) throws IOException;
}

package de.melvodex.airobots.bonsai.actuators;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.btl.data.PersonData;

import java.io.IOException;

/**
 * The hwa actuator is used to communicate with the
 * HeadWorldAlignment modules for focusing the camera
 * 
 */
public interface HwaActuator extends Actuator{
	
	
	/**
	 * starts the HeadWorldAlignment module
	 * @throws IOException if communication error occures
	 */
	public void startCamAction() throws IOException;
	
	/**
	 * focuses the camera on the given person
	 * @param person the person to focus
	 * @throws IOException if communication error occures
	 */
	public void focus(PersonData person) throws IOException;
	
	/**
	 * removes the focus
	 * @throws IOException if communication error occures
	 */
	public void unfocus() throws IOException;
	
	/**
	 * stops the HeadWorldAlignment module
	 * @throws IOException if communication error occures
	 */
	public void stopCamAction() throws IOException;
}

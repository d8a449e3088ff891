/*
 * Configuration entry that matches requests for an XcfSpeechActuator and builds one bound to the
 * configured server name.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.xcf.actuators.XcfSpeechActuator;

public class ConfiguredXcfSpeechActuator extends ConfiguredXcfActuator
{
    public static boolean isSuitableFor(CoreObjectFactory.ActuatorToConfigure actuatorToConfigure)
    {
        // Uses exact class equality, so a subclass of XcfSpeechActuator does not match.
        return actuatorToConfigure.getActuatorClass().equals(
                XcfSpeechActuator.class);
    }

    public Actuator createInstance()
    {
        return new XcfSpeechActuator(getServerName());
    }
}

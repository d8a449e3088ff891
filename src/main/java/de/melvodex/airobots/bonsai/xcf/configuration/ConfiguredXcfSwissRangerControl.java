/*
 * Configuration entry that recognises a request for an XcfSwissRangerControl actuator and creates
 * one connected to the configured server name.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.xcf.actuators.XcfSwissRangerControl;

public class ConfiguredXcfSwissRangerControl extends ConfiguredXcfActuator
{
    public static boolean isSuitableFor(CoreObjectFactory.ActuatorToConfigure actuatorToConfigure)
    {
        // Only the exact class matches, so subclasses of XcfSwissRangerControl are rejected.
        return actuatorToConfigure.getActuatorClass().equals(
                XcfSwissRangerControl.class);
    }

    @Override
    public Actuator createInstance()
    {
        return new XcfSwissRangerControl(getServerName());
    }
}

/*
 * Configuration entry that matches requests for an XcfStateVisualizerActuator and creates one for
 * the server name held by the inherited configuration.
 */
package de.melvodex.airobots.bonsai.xcf.configuration;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.xcf.actuators.XcfStateVisualizerActuator;

public class ConfiguredXcfStateVisualizerActuator extends ConfiguredXcfActuator
{

    public static boolean isSuitableFor(CoreObjectFactory.ActuatorToConfigure actuatorToConfigure)
    {
        // Compares classes with equals, so only the exact actuator class matches and subclasses do
        // not.
        return actuatorToConfigure.getActuatorClass().equals(
                XcfStateVisualizerActuator.class);
    }

    @Override
    public Actuator createInstance()
    {
        return new XcfStateVisualizerActuator(getServerName());
    }

}

package de.melvodex.airobots.bonsai.core;

/**
 * This is the base interface for all actuators
 * 
 */
public interface Actuator extends ManagedCoreObject
{
}

package de.melvodex.airobots.bonsai.core;

/**
 * Base interface of every object that the BonsaiManager creates and hands out (sensors and
 * actuators).
 */
public interface ManagedCoreObject
{
}

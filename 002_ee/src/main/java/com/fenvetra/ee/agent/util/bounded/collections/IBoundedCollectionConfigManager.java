package com.fenvetra.ee.agent.util.bounded.collections;

/**
 * Passes configuration changes on to the bounds enforcers registered for them.
 */
public interface IBoundedCollectionConfigManager {

    void registerForConfigUpdate(String serviceName, String configProperty, BoundsEnforcer boundsEnforcer);

    /** The property's current value; null when it has none. */
    String queryServiceProperty(String serviceName, String configProperty);
}

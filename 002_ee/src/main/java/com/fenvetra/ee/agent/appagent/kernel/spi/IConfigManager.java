package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.agent.appagent.kernel.spi.data.IServiceInfo;

/**
 * Holds the configuration of the agent's services, and tells listeners of changes.
 */
public interface IConfigManager {

    String NODE_PROPERTIES = "NodeProperties";

    void registerConfigPropertyChangeListener(String serviceName, String propertyName,
            IServicePropertyListener listener);

    /**
     * Registers the listener's NodeProperty setters for the changes of their node properties,
     * the properties of the service NODE_PROPERTIES.
     */
    void registerConfigPropertyChangeListener(Object nodePropertyListener);

    /** The service's configuration; null for a service that has none. */
    IServiceInfo getServiceConfig(String serviceName);
}

package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.agent.appagent.kernel.spi.data.IServiceInfo;

/**
 * Holds the configuration of the agent's services, and tells listeners of changes.
 */
public interface IConfigManager {

    void registerConfigPropertyChangeListener(String serviceName, String propertyName,
            IServicePropertyListener listener);

    /** The service's configuration; null for a service that has none. */
    IServiceInfo getServiceConfig(String serviceName);
}

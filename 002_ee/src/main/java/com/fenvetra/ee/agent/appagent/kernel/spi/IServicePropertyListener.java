package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * Told when a configuration property of an agent service changes.
 */
public interface IServicePropertyListener {

    void servicePropertyChanged(String serviceName, String propertyName, String newPropertyValue);
}

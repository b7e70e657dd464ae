/*
 * Gives a service's information, from which its configuration is read.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi.data;

public interface IServiceInfo {

    IServiceConfig getConfiguration();
}

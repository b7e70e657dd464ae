package com.fenvetra.ee.agent.appagent.services.transactionmonitor.config;

/**
 * An exit point's configuration from the controller.
 */
public interface IExitPointConfiguration {
}

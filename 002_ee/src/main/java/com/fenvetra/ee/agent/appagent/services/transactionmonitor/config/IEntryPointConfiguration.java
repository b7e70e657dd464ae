package com.fenvetra.ee.agent.appagent.services.transactionmonitor.config;

/**
 * An entry point's configuration from the controller.
 */
public interface IEntryPointConfiguration {
}

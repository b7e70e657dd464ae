package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

/**
 * Holds an entry point's transaction detection configuration.
 */
public interface IConfigHolder {
}

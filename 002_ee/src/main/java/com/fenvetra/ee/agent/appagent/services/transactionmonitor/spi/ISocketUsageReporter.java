package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi;

/**
 * Reports the sockets a transaction used.
 */
public interface ISocketUsageReporter {
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi;

/**
 * Receives the errors the agent itself runs into.
 */
public interface IErrorMonitor {

    void reportError(IErrorObject errorObject);
}

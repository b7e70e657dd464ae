package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi;

/**
 * An error that a transaction or one of its exit calls ran into.
 */
public interface IErrorObject {

    String getErrorMessage();
}

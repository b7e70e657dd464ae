package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

/**
 * How an exit call hands its transaction on to the tier it calls.
 */
public interface ITransactionContinuationInfo {
}

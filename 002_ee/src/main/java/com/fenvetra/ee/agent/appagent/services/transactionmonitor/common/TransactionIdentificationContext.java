package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * How a transaction was identified at its entry point.
 */
public class TransactionIdentificationContext {
}

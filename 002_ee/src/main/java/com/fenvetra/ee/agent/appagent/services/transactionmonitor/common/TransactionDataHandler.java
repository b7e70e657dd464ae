package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * Handles the data a transaction collects.
 */
public class TransactionDataHandler {
}

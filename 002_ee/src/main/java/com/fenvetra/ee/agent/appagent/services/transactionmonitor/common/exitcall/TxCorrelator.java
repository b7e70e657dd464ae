package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall;

/**
 * The correlator as the injector hands it to interceptors.
 */
public class TxCorrelator extends TransactionCorrelatorInstance {
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.opentelemetry.api.OtelSdk;

/**
 * What an entry point interceptor is built with: the exit point's arguments, with the transaction
 * monitor that begins and ends transactions.
 */
public class ATEPConstructorArgs extends AFTEPConstructorArgs {

    public ATEPConstructorArgs(TransactionMonitor transactionMonitor, OtelSdk otelSdk) {
        super(transactionMonitor, otelSdk);
    }

    @Override
    public TransactionMonitor getTransactionMonitor() {
        return (TransactionMonitor) super.getTransactionMonitor();
    }
}

/*
 * Bundles the transaction monitor and the OpenTelemetry SDK that exit point interceptors are built
 * from. The base interceptor's constructor reads both once into its own fields, and the values are
 * kept here unchanged.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.opentelemetry.api.OtelSdk;

/**
 * What an exit point interceptor is built with.
 */
public class AFTEPConstructorArgs {

    private final ITransactionMonitor transactionMonitor;
    private final OtelSdk otelSdk;

    public AFTEPConstructorArgs(ITransactionMonitor transactionMonitor, OtelSdk otelSdk) {
        this.transactionMonitor = transactionMonitor;
        this.otelSdk = otelSdk;
    }

    public ITransactionMonitor getTransactionMonitor() {
        return transactionMonitor;
    }

    /** Null while OpenTelemetry spans are off. */
    public OtelSdk getOtelSdk() {
        return otelSdk;
    }
}

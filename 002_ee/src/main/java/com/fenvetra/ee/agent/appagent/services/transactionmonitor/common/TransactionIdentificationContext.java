package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.opentelemetry.api.OtelSpan;

/**
 * How a transaction was identified at its entry point, with the span made for that entry.
 */
public class TransactionIdentificationContext {

    private OtelSpan otelSpan;

    public OtelSpan getOtelSpan() {
        return otelSpan;
    }

    public void setOtelSpan(OtelSpan otelSpan) {
        this.otelSpan = otelSpan;
    }
}

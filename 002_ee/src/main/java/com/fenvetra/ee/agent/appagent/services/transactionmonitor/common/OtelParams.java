package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * What an entry received with the OpenTelemetry context of its call: the correlation header, when
 * the caller sent one there.
 */
public class OtelParams {

    private final String correlationHeader;

    public OtelParams(String correlationHeader) {
        this.correlationHeader = correlationHeader;
    }

    public String getCorrelationHeader() {
        return correlationHeader;
    }
}

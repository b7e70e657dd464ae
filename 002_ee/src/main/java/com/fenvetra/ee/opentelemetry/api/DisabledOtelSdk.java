package com.fenvetra.ee.opentelemetry.api;

import com.fenvetra.ee.opentelemetry.context.propagation.OtelTraceContextProvider;

import java.util.List;

/**
 * The agent's OpenTelemetry SDK while spans are off: it makes no span, so ending the span of a
 * receive finds none to end.
 */
public class DisabledOtelSdk implements OtelSdk {

    public OtelSpanAttribute createOtelSpanAttribute(String key, String value) {
        return new OtelSpanAttribute(key, value);
    }

    public OtelTraceContextProvider createOtelTraceContextProvider(String spanName, OtelPropagator<Object> propagator,
            List<OtelSpanAttribute> attributes, List<?> links, boolean remoteParent) {
        throw new UnsupportedOperationException("OpenTelemetry spans are off");
    }

    public OtelSpan createIncomingSpan(OtelTraceContextProvider contextProvider) {
        throw new UnsupportedOperationException("OpenTelemetry spans are off");
    }

    public void endConsumerSpan() {
    }
}

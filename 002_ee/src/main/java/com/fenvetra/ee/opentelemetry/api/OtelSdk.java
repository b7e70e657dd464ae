package com.fenvetra.ee.opentelemetry.api;

import com.fenvetra.ee.opentelemetry.context.propagation.OtelTraceContextProvider;

import java.util.List;

/**
 * The agent's bridge to an OpenTelemetry SDK, used while OpenTelemetry spans are enabled.
 */
public interface OtelSdk {

    OtelSpanAttribute createOtelSpanAttribute(String key, String value);

    OtelTraceContextProvider createOtelTraceContextProvider(String spanName, OtelPropagator<Object> propagator,
            List<OtelSpanAttribute> attributes, List<?> links, boolean remoteParent);

    /** Starts the span of a message received, its parent read from the provider's carrier. */
    OtelSpan createIncomingSpan(OtelTraceContextProvider contextProvider);

    /** Ends the span of the message received last on this thread. */
    void endConsumerSpan();
}

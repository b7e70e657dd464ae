package com.fenvetra.ee.opentelemetry.api;

import com.fenvetra.ee.opentelemetry.context.propagation.OtelTraceContextProvider;

import java.util.List;

/**
 * The agent's bridge to an OpenTelemetry SDK, used while OpenTelemetry spans are enabled.
 */
public interface OtelSdk {

    /** Whether the agent makes OpenTelemetry spans: its setting, off by default. */
    boolean isEnabled();

    OtelSpanAttribute createOtelSpanAttribute(String key, String value);

    OtelTraceContextProvider createOtelTraceContextProvider(String spanName, OtelPropagator<Object> propagator,
            List<OtelSpanAttribute> attributes, List<?> links, boolean remoteParent);

    /**
     * Starts the span of work entering the application, its parent read from the provider's
     * carrier: a consumer's span for a message received, else a server's.
     */
    OtelSpan createIncomingSpan(OtelTraceContextProvider contextProvider, boolean messaging);

    /** Ends the span of the message received last on this thread. */
    void endConsumerSpan();

    /**
     * Starts the span of a call out of a business transaction: a producer's span for a message
     * sent, else a client's; its parent is the transaction's span that the traceparent names, and
     * its own context is written to the call's carrier through the propagator.
     */
    OtelSpan createOutgoingSpan(String spanName, boolean messaging, String parentTraceparent,
            List<OtelSpanAttribute> attributes, OtelPropagator<Object> propagator);
}

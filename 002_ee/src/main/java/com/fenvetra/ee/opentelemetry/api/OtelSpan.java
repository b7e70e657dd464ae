package com.fenvetra.ee.opentelemetry.api;

/**
 * A span that the agent made through its OpenTelemetry SDK.
 */
public interface OtelSpan {

    /** Ends the span, as failed with the error when there is one. */
    void end(Throwable error);

    /** The span's context as a W3C traceparent, for spans that are its children. */
    String getTraceparent();
}

package com.fenvetra.ee.opentelemetry.api;

/**
 * A span that the agent made through its OpenTelemetry SDK.
 */
public interface OtelSpan {
}

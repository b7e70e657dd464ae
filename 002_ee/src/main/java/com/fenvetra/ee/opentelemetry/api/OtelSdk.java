package com.fenvetra.ee.opentelemetry.api;

/**
 * The agent's bridge to an OpenTelemetry SDK, used while OpenTelemetry spans are enabled.
 */
public interface OtelSdk {

    OtelSpanAttribute createOtelSpanAttribute(String key, String value);
}

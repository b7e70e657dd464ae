package com.fenvetra.ee.opentelemetry.context.propagation;

/**
 * What a span is made from: its name, the carrier its parent context is read from, its attributes
 * and links.
 */
public interface OtelTraceContextProvider {
}

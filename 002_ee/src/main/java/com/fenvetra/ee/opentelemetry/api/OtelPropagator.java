package com.fenvetra.ee.opentelemetry.api;

/**
 * Reads and writes trace context entries on a carrier, such as a message's headers.
 */
public interface OtelPropagator<C> {

    C getCarrier();

    Iterable<String> keys(C carrier);

    String get(C carrier, String key);

    void set(C carrier, String key, String value);
}

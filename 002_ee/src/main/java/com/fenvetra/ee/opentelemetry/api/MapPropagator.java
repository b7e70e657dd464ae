/*
 * Adapts one string map to OtelPropagator. Every method works on the map given at construction and
 * ignores the carrier argument passed in.
 */
package com.fenvetra.ee.opentelemetry.api;

import java.util.Map;

/**
 * Reads and writes trace context entries on a map of its own.
 */
public class MapPropagator implements OtelPropagator<Object> {

    private final Map<String, String> entries;

    public MapPropagator(Map<String, String> entries) {
        this.entries = entries;
    }

    /**
     * Returns the map itself, so the propagator's writes land in it.
     */
    public Object getCarrier() {
        return entries;
    }

    public Iterable<String> keys(Object carrier) {
        return entries.keySet();
    }

    public String get(Object carrier, String key) {
        return entries.get(key);
    }

    public void set(Object carrier, String key, String value) {
        entries.put(key, value);
    }
}

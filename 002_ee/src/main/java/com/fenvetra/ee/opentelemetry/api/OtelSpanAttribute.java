package com.fenvetra.ee.opentelemetry.api;

/**
 * An attribute of a span, as a key and a value.
 */
public class OtelSpanAttribute {

    private final String key;
    private final String value;

    public OtelSpanAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * The name of the header that carries a transaction's correlation to the tier it calls.
 */
public final class CorrelationHeader {

    public static final String HEADER_NAME = "singularityheader";

    private static final Object[] HEADER_NAME_OBJECT_ARRAY = new Object[] {HEADER_NAME};

    private CorrelationHeader() {
    }

    /** The header's name as the one argument of a reflective header lookup. */
    public static Object[] getCorrelationHeaderObjectArray() {
        return HEADER_NAME_OBJECT_ARRAY;
    }
}

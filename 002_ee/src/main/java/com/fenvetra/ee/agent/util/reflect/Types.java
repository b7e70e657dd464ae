package com.fenvetra.ee.agent.util.reflect;

/**
 * Parameter type lists of reflective calls.
 */
public final class Types {

    public static final Class<?>[] EMPTY_CLASS_ARRAY = new Class<?>[0];

    private Types() {
    }
}

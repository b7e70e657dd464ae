/*
 * Shared parameter type arrays for reflective method lookups, so callers pass one ready array
 * instead of building a new one per call.
 */
package com.fenvetra.ee.agent.util.reflect;

/**
 * Parameter type lists of reflective calls.
 */
public final class Types {

    /**
     * ReflectionUtility.EMPTY_CLASS_ARRAY refers to this same array.
     */
    public static final Class<?>[] EMPTY_CLASS_ARRAY = new Class<?>[0];
    public static final Class<?>[] OBJECT_CLASS_ARRAY = new Class<?>[] {Object.class};
    public static final Class<?>[] STRING_CLASS_ARRAY = new Class<?>[] {String.class};
    public static final Class<?>[] OBJECT_OBJECT_CLASS_ARRAY = new Class<?>[] {Object.class, Object.class};

    private Types() {
    }
}

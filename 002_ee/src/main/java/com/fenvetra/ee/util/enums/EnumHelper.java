/*
 * Reflection-based helpers for enum constants and ordinals; the private constructor keeps the
 * class from being instantiated.
 */
package com.fenvetra.ee.util.enums;

public class EnumHelper {

    private EnumHelper() {
    }

    public static <E extends Enum<E>> E[] getValues(Class<E> enumClass) {
        return enumClass.getEnumConstants();
    }

    public static <E extends Enum<E>> int getValuesCount(Class<E> enumClass) {
        return enumClass.getEnumConstants().length;
    }

    public static int getOrdinal(Enum<?> value) {
        return value.ordinal();
    }
}

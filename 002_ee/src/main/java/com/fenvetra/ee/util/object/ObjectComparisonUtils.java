package com.fenvetra.ee.util.object;

public class ObjectComparisonUtils {

    private ObjectComparisonUtils() {
    }

    /**
     * Equal by equals, or both null.
     */
    public static boolean compareEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

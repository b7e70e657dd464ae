package com.fenvetra.ee.util.system;

import com.fenvetra.ee.util.string.StringOperations;

public class SystemUtilsTranslateable {

    private SystemUtilsTranslateable() {
    }

    /**
     * The system property as an int; the default when it is unset or not a number.
     */
    public static int getIntProperty(String name, int defaultValue) {
        return StringOperations.safeParseInteger(SystemUtils.getProperty(name), defaultValue);
    }
}

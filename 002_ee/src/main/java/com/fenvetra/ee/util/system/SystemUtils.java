package com.fenvetra.ee.util.system;

/**
 * Reads the system properties and the environment of the process the agent runs in.
 */
public class SystemUtils {

    private SystemUtils() {
    }

    public static String getProperty(String name) {
        return System.getProperty(name);
    }

    public static String getProperty(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    public static String getenv(String name) {
        return System.getenv(name);
    }
}

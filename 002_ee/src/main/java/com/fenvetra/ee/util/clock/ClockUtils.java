package com.fenvetra.ee.util.clock;

/**
 * The agent's clock.
 */
public final class ClockUtils {

    private ClockUtils() {
    }

    /** The current time in milliseconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}

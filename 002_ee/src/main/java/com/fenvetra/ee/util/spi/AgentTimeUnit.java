/*
 * Time units for agent scheduling, each holding the JDK TimeUnit it converts to.
 */
package com.fenvetra.ee.util.spi;

import java.util.concurrent.TimeUnit;

public enum AgentTimeUnit {
    MILLISECONDS(TimeUnit.MILLISECONDS),
    SECONDS(TimeUnit.SECONDS);

    private final TimeUnit timeUnit;

    AgentTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public TimeUnit toTimeUnit() {
        return timeUnit;
    }
}

/*
 * Holds an error's message and gives each instance an id; toString returns the message.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An error known by its message, such as one the application logged.
 */
public class StringError implements IErrorObject {

    private static final AtomicInteger ids = new AtomicInteger();

    /**
     * Each construction takes the next value of the shared atomic counter, starting at 1, so
     * instances made on different threads still get different ids.
     */
    private final int id = ids.incrementAndGet();
    private final String message;

    public StringError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return getErrorMessage();
    }
}

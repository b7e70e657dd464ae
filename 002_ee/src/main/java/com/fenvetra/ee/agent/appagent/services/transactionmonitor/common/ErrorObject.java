/*
 * Wraps a throwable as an error object whose message and string form are the throwable's class
 * name, a colon and its message.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;

/**
 * An error from a throwable.
 */
public class ErrorObject implements IErrorObject {

    private final Throwable throwable;

    public ErrorObject(Throwable throwable) {
        this.throwable = throwable;
    }

    public String getErrorMessage() {
        // A throwable without a message still gives a result, such as "java.io.IOException: null".
        return throwable.getClass().getName() + ": " + throwable.getMessage();
    }

    @Override
    public String toString() {
        return getErrorMessage();
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;

/**
 * An error of another kind, as an error message with a prefix.
 */
public class StringErrorWrapper extends StringError {

    public StringErrorWrapper(IErrorObject errorObject, String messagePrefix) {
        super((messagePrefix == null ? "" : messagePrefix) + errorObject.getErrorMessage());
    }
}

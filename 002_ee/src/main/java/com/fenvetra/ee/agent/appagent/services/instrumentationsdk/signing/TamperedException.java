package com.fenvetra.ee.agent.appagent.services.instrumentationsdk.signing;

/**
 * A jar whose content does not match its signature.
 */
public class TamperedException extends Exception {

    public TamperedException(Exception cause) {
        super(cause);
    }
}

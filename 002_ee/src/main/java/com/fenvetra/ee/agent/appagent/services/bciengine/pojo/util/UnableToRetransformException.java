package com.fenvetra.ee.agent.appagent.services.bciengine.pojo.util;

import com.fenvetra.ee.agent.util.log4j.IADLogger;

/**
 * The engine could not apply a set of rules to the classes already loaded.
 */
public class UnableToRetransformException extends Exception {

    public UnableToRetransformException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Logs the failure as an error of the caller named. */
    public void sendError(IADLogger logger, String caller) {
        logger.error(caller + ": " + getMessage(), getCause());
    }
}

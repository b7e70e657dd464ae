/*
 * Logging at four levels, each taking a message alone or with a throwable; isDebugEnabled lets a
 * caller check before building a debug message.
 */
package com.fenvetra.ee.util.logging;

/**
 * The logger that the agent's utilities write to.
 */
public interface ILogger {

    boolean isDebugEnabled();

    void debug(String message);

    void debug(String message, Throwable throwable);

    void info(String message);

    void info(String message, Throwable throwable);

    void warn(String message);

    void warn(String message, Throwable throwable);

    void error(String message);

    void error(String message, Throwable throwable);
}

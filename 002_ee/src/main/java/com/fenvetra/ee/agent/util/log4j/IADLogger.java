package com.fenvetra.ee.agent.util.log4j;

import com.fenvetra.ee.util.logging.ILogger;

/**
 * The agent's logger: adds the trace level and messages whose "{}" placeholders are filled from
 * the given parameters in order.
 */
public interface IADLogger extends ILogger {

    boolean isTraceEnabled();

    void trace(String message);

    void trace(String message, Throwable throwable);

    void debugParams(String message, Object... params);

    void traceParams(String message, Object... params);
}

package com.fenvetra.ee.agent.util.log4j;

/**
 * The level at which the agent records something, such as an error in an exit call.
 */
public enum ADLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}

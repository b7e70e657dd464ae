package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * How a request was experienced.
 */
public enum RequestUserExperience {
    NORMAL,
    SLOW,
    VERY_SLOW,
    STALL,
    ERROR
}

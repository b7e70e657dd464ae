package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * How a request's time compares with its business transaction's thresholds.
 */
public enum ThresholdCompareResult {
    NORMAL,
    SLOW,
    VERY_SLOW,
    STALL
}

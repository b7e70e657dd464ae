package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts what the transactions report of the calls between applications.
 */
public class CrossAppMetricReporter {

    private final AtomicLong downstreamCallErrors = new AtomicLong();

    /** An error of a transaction that a call from another application began. */
    public void reportDownstreamCallError() {
        downstreamCallErrors.incrementAndGet();
    }
}

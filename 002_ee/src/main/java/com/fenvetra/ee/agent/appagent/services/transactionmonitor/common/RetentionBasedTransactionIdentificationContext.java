package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A transaction identification context that a number of threads each take once: its retention
 * count falls with each, and the clones they take run in parallel.
 */
public class RetentionBasedTransactionIdentificationContext extends TransactionIdentificationContext {

    private final AtomicInteger retentionCount;
    private final boolean parallelExecution;

    public RetentionBasedTransactionIdentificationContext(int retentionCount, boolean parallelExecution) {
        this.retentionCount = new AtomicInteger(retentionCount);
        this.parallelExecution = parallelExecution;
    }

    /** A clone of the context, for one thread. */
    public RetentionBasedTransactionIdentificationContext(RetentionBasedTransactionIdentificationContext context, boolean clone) {
        this(1, context.parallelExecution);
    }

    public int decrementAndGetRetentionCount() {
        return retentionCount.decrementAndGet();
    }

    public boolean isParallelExecution() {
        return parallelExecution;
    }
}

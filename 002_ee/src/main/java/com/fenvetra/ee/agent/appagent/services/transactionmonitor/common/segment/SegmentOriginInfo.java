package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.segment;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionContinuationInfo;

/**
 * The announcement of a piece of a transaction's work that another thread is to run: a segment
 * of the transaction begins from it on that thread.
 */
public class SegmentOriginInfo implements ITransactionContinuationInfo {

    private final ICurrentTransactionContext transactionContext;

    SegmentOriginInfo(ICurrentTransactionContext transactionContext) {
        this.transactionContext = transactionContext;
    }

    public ICurrentTransactionContext getTransactionContext() {
        return transactionContext;
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;

/**
 * The correlator as an object, for interceptors that hold one.
 */
public class TransactionCorrelatorInstance {

    /**
     * The correlation header of the transaction, for its current exit call when forExitCall.
     */
    public String getCorrelationHeader(ICurrentTransactionContext transactionContext, boolean forExitCall) {
        if (transactionContext == null) {
            return null;
        }
        return TransactionCorrelator.getCorrelationHeader(transactionContext,
                forExitCall ? transactionContext.getCurrentExitCall() : null);
    }
}

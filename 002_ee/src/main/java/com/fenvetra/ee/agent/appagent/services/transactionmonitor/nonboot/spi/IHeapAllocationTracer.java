package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.agent.appagent.boot.heapcount.AHeapCounter;
import com.fenvetra.ee.agent.appagent.boot.heapcount.IBootHeapAllocationTracer;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;

/**
 * Implemented by the service to track all allocations in the transaction.
 * Extends the boot version that has a rather minimalist interface to the boot classloader.
 */
public interface IHeapAllocationTracer extends IBootHeapAllocationTracer{
    /**
     * Sets all allocations by prefix into the transaction context.
     * Note that the "all" also includes allocations prior to the start of this transaction
     * and the full extent of the JVM life cycle.
     * @param transactionContext
     * @param allocationsForNamedTypeCounters
     */
    void setAllAllocationCountsAtTransactionEnd(ICurrentTransactionContext transactionContext,
                                                             AHeapCounter.AllocationCountByClassPrefix[] allocationsForNamedTypeCounters);

    /**
     * Sets all allocations by prefix into the transaction context.
     * Note that the "all" also includes allocations prior to the start of this transaction
     * and the full extent of the JVM life cycle.
     * @param transactionContext
     * @param exitCall
     * @param allocationsForNamedTypeCounters
     */
    void setAllAllocationCountsAtExitEnd(ICurrentTransactionContext transactionContext,
                                                          CurrentExitCall exitCall,
                                                          AHeapCounter.AllocationCountByClassPrefix[] allocationsForNamedTypeCounters);
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.agent.appagent.boot.heapcount.AHeapCounter;

/**
 * Central switch for heap allocation counting; at most one tracer is reachable through
 * getHeapAllocationTracer.
 */
public interface IHeapCountController {

    /**
     * Sets the enable state for heap counting.
     * @param enableState  The enable state for heap counting
     */
    void setHeapTracingState(IHeapCountingControlAttributes enableState);

    /**
     * Sets the observer that will be called at the end of a measurement period
     * as well as the end of a transaction.
     * @param heapAllocationTracer
     */
    void registerHeapTracer(IHeapAllocationTracer heapAllocationTracer);

    /**
     * Removes the previously added observer.
     * @param heapAllocationTracer
     */
    void deregisterHeapTracer(IHeapAllocationTracer heapAllocationTracer);

    /**
     * Gets the currently registered tracer.
     * @return the tracer or null
     */
    IHeapAllocationTracer getHeapAllocationTracer();

    /**
     * Returns true if interceptors are counting allocations in the current transactions, false otherwise
     */
    boolean isCountingInterceptorHeapAllocations();

    /**
     * Returns the current mode being used by the heap counter
     */
    AHeapCounter.Mode getMode();
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

/**
 * Attributes that are passed to the {@link IHeapCountController} to control heap counting.
 */
public interface IHeapCountingControlAttributes {

    /**
     * The state of the heap counting configuration.
     * @return whether the heap counting is enabled, disabled, or set to track selected classes/packages.
     */
    HeapAllocationState getConfiguredState();
    
    /**
     * Whether an allocation of objects within interceptors starting and ending within a 
     * transaction should be included or not in the allocation count.
     */
    boolean isCountingAllocationsInInterceptors();

    /**
     * The classes whose instantiation should be counted
     */
    String getHeapCountClassNamesToTrack();

}

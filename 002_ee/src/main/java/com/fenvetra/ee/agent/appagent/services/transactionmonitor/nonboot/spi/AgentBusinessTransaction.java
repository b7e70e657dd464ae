package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics.GeneralPerformanceDataHolder;

/**
 * A business transaction: the requests of one name and entry point type, and their performance.
 */
public class AgentBusinessTransaction {

    private final String internalName;
    private final String entryPointType;
    private final GeneralPerformanceDataHolder performanceDataHolder = new GeneralPerformanceDataHolder();

    public AgentBusinessTransaction(String internalName, String entryPointType) {
        this.internalName = internalName;
        this.entryPointType = entryPointType;
    }

    public String getInternalName() {
        return internalName;
    }

    public GeneralPerformanceDataHolder getPerformanceDataHolder() {
        return performanceDataHolder;
    }

    @Override
    public String toString() {
        return internalName + " (" + entryPointType + ")";
    }
}

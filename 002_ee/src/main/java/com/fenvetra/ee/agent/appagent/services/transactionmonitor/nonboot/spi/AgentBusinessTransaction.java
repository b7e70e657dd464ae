package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics.GeneralPerformanceDataHolder;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A business transaction: the requests of one name and entry point type, and their performance.
 */
public class AgentBusinessTransaction {

    private final String internalName;
    private final String entryPointType;
    private final GeneralPerformanceDataHolder performanceDataHolder = new GeneralPerformanceDataHolder();
    private final Set<Integer> dataGathererSet = ConcurrentHashMap.newKeySet();

    public AgentBusinessTransaction(String internalName, String entryPointType) {
        this.internalName = internalName;
        this.entryPointType = entryPointType;
    }

    public String getInternalName() {
        return internalName;
    }

    /** The ids of the data gatherers that gather for the transaction's requests. */
    public Set<Integer> getDataGathererSet() {
        return dataGathererSet;
    }

    public GeneralPerformanceDataHolder getPerformanceDataHolder() {
        return performanceDataHolder;
    }

    @Override
    public String toString() {
        return internalName + " (" + entryPointType + ")";
    }
}

/*
 * Keeps one atomic counter per combination of calling component, exit type and subtype in a
 * concurrent map, and prints every count through toString.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ComponentLink;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the calls that reach this component from each calling component, by exit type.
 */
public class ComponentMetricReporter {

    private final Map<String, AtomicLong> incomingCalls = new ConcurrentHashMap<String, AtomicLong>();

    public void addToIncomingCallOccurrence(Long fromComponentID, List<ComponentLink> callerComponentList,
            TransactionExitPointType exitPointType, String exitPointSubType) {
        // The key joins the three values with spaces, and a null one reads "null": component 7
        // with subtype "x" gives "7 <type> x". Because computeIfAbsent creates the counter
        // atomically, concurrent first calls share one counter and lose no count.
        incomingCalls.computeIfAbsent(fromComponentID + " " + exitPointType + " " + exitPointSubType,
                key -> new AtomicLong()).incrementAndGet();
    }

    @Override
    public String toString() {
        return "incoming calls " + incomingCalls;
    }
}

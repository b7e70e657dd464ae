package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AExitComponent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ExitCallInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ComponentLink;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The performance data of a business transaction: its requests, their time and errors, and the
 * calls they made to each backend with their time and errors.
 */
public class GeneralPerformanceDataHolder {

    private long requests;
    private long totalTimeMillis;
    private final Aggregator errorsPerMinAggregator = new Aggregator();
    private final Map<String, long[]> exitCalls = new TreeMap<String, long[]>();

    public synchronized void reportRequest(long timeMillis) {
        requests++;
        totalTimeMillis += timeMillis;
    }

    /** The count of the requests that ended with errors. */
    public Aggregator getErrorsPerMinAggregator() {
        return errorsPerMinAggregator;
    }

    /** One call to the backend: counted, timed and, when it failed, counted as an error. */
    public synchronized void reportExitCall(String backend, long timeMillis, boolean error) {
        long[] figures = exitCalls.computeIfAbsent(backend, k -> new long[3]);
        figures[0]++;
        figures[1] += timeMillis;
        if (error) {
            figures[2]++;
        }
    }

    /**
     * A call that reached this component from a resolved calling component: kept with the
     * request, whose end reports it here by backend.
     */
    public void reportRegisteredIncomingExitCallData(ICurrentTransactionContext transactionContext,
            Long fromComponentID, TransactionExitPointType exitPointType, String exitPointName, String callDetail,
            boolean incoming, long elapsedTime, boolean error, boolean timeElapsedInNanos, CurrentExitCall exitCall,
            AExitComponent exitComponent, long heapAllocations) {
        transactionContext.saveExitCall(exitCall, null);
    }

    /**
     * A call to a backend that resolved to no component: kept with the request, whose end
     * reports it here by backend.
     */
    public void reportUnregisteredExitCallData(ICurrentTransactionContext transactionContext, ExitCallInfo exitCallInfo,
            TransactionExitPointType exitPointType, String exitPointName, List<ComponentLink> callerComponentList,
            boolean incoming, long elapsedTime, boolean error, boolean timeElapsedInNanos, CurrentExitCall exitCall,
            AExitComponent exitComponent, long heapAllocations) {
        transactionContext.saveExitCall(exitCall, null);
    }

    /** Calls, total milliseconds and errors, by backend. */
    public synchronized Map<String, long[]> getExitCalls() {
        return new TreeMap<String, long[]>(exitCalls);
    }

    /** Sums the values reported. */
    public static class Aggregator {

        private final AtomicLong sum = new AtomicLong();

        public void report(long value) {
            sum.addAndGet(value);
        }

        public long get() {
            return sum.get();
        }
    }

    @Override
    public synchronized String toString() {
        StringBuilder text = new StringBuilder().append(requests).append(" requests in ").append(totalTimeMillis)
                .append(" ms, ").append(errorsPerMinAggregator.get()).append(" errors");
        for (Map.Entry<String, long[]> exit : exitCalls.entrySet()) {
            text.append("; ").append(exit.getKey()).append(": ").append(exit.getValue()[0]).append(" calls in ")
                    .append(exit.getValue()[1]).append(" ms, ").append(exit.getValue()[2]).append(" errors");
        }
        return text.toString();
    }
}

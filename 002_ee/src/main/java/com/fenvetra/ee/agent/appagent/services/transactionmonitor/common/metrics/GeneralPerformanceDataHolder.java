package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics;

import java.util.Map;
import java.util.TreeMap;

/**
 * The performance data of a business transaction: its requests, their time and errors, and the
 * calls they made to each backend with their time and errors.
 */
public class GeneralPerformanceDataHolder {

    private long requests;
    private long totalTimeMillis;
    private long errors;
    private final Map<String, long[]> exitCalls = new TreeMap<String, long[]>();

    public synchronized void reportRequest(long timeMillis, boolean error) {
        requests++;
        totalTimeMillis += timeMillis;
        if (error) {
            errors++;
        }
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

    /** Calls, total milliseconds and errors, by backend. */
    public synchronized Map<String, long[]> getExitCalls() {
        return new TreeMap<String, long[]>(exitCalls);
    }

    @Override
    public synchronized String toString() {
        StringBuilder text = new StringBuilder().append(requests).append(" requests in ").append(totalTimeMillis)
                .append(" ms, ").append(errors).append(" errors");
        for (Map.Entry<String, long[]> exit : exitCalls.entrySet()) {
            text.append("; ").append(exit.getKey()).append(": ").append(exit.getValue()[0]).append(" calls in ")
                    .append(exit.getValue()[1]).append(" ms, ").append(exit.getValue()[2]).append(" errors");
        }
        return text.toString();
    }
}

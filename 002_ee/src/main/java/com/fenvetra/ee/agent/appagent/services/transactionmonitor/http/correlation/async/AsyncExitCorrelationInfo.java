package com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation.async;

/**
 * The correlation of an asynchronous exit call, from its start to its end.
 */
public class AsyncExitCorrelationInfo {
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.stalls;

/**
 * Watches for requests that stall.
 */
public class StallRequestMonitor {
}

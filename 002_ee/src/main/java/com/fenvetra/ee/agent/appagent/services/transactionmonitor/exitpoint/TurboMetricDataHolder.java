package com.fenvetra.ee.agent.appagent.services.transactionmonitor.exitpoint;

/**
 * Metrics of an entry point kept apart from its business transaction.
 */
public class TurboMetricDataHolder {
}

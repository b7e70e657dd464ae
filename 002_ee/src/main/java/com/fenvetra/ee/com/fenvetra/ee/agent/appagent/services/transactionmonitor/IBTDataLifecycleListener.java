package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

/**
 * Told of the life of a business transaction's data.
 */
public interface IBTDataLifecycleListener {
}

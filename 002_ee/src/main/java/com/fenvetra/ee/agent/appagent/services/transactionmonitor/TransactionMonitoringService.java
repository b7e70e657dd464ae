package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;

/**
 * The agent's transaction monitoring service, which holds the transaction monitor once the agent
 * has started it.
 */
public class TransactionMonitoringService {

    private static volatile ITransactionMonitor transactionMonitor;

    public static ITransactionMonitor getTransactionMonitor() {
        return transactionMonitor;
    }
}

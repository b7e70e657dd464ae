package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;

/**
 * The agent's transaction monitoring service, which holds the transaction monitor once the agent
 * has started it.
 */
public class TransactionMonitoringService {

    private static volatile TransactionMonitor transactionMonitor;

    public static ITransactionMonitor getTransactionMonitor() {
        return transactionMonitor;
    }

    /** Starts the transaction monitor, reporting over the channel; a second start keeps the first monitor. */
    public static synchronized TransactionMonitor start(IConfigurationChannel configChannel) {
        if (transactionMonitor == null) {
            transactionMonitor = new TransactionMonitor(configChannel);
        }
        return transactionMonitor;
    }
}

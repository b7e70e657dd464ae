package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.kernel.AgentDelegateFactory;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.apm.appagent.api.ITransactionDemarcator;

/**
 * The agent's transaction monitoring service, which holds the transaction monitor once the agent
 * has started it.
 */
public class TransactionMonitoringService {

    private static volatile TransactionMonitor transactionMonitor;

    public static ITransactionMonitor getTransactionMonitor() {
        return transactionMonitor;
    }

    /** The transaction monitor, for the services handed this service; null until it started. */
    public TransactionMonitor getTransactionMonitorInstance() {
        return transactionMonitor;
    }

    /** The agent's delegate that begins and ends transactions; null until the agent started. */
    public ITransactionDemarcator getTransactionDelegateInstance() {
        return AgentDelegateFactory.getAgentDelegate();
    }

    /** Starts the transaction monitor, reporting over the channel; a second start keeps the first monitor. */
    public static synchronized TransactionMonitor start(IConfigurationChannel configChannel) {
        if (transactionMonitor == null) {
            transactionMonitor = new TransactionMonitor(configChannel);
        }
        return transactionMonitor;
    }
}

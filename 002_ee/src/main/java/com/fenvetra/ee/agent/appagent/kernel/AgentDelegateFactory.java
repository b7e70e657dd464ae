package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionMonitor;
import com.fenvetra.ee.apm.appagent.api.ITransactionDemarcator;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

/**
 * Holds the agent's delegate: what an application, or the agent's own code, calls to demarcate
 * business transactions.
 */
public final class AgentDelegateFactory {

    private static volatile AgentDelegate agentDelegate;

    private AgentDelegateFactory() {
    }

    /** The delegate; null until the agent has started. */
    public static AgentDelegate getAgentDelegate() {
        return agentDelegate;
    }

    static void setAgentDelegate(AgentDelegate delegate) {
        agentDelegate = delegate;
    }

    /**
     * Begins and ends business transactions on the transaction monitor.
     */
    public static class AgentDelegate implements ITransactionDemarcator {

        private final TransactionMonitor transactionMonitor;

        AgentDelegate(TransactionMonitor transactionMonitor) {
            this.transactionMonitor = transactionMonitor;
        }

        /** The type database exit calls are reported as. */
        public TransactionExitPointType getDatabaseExitTypeName() {
            return TransactionExitPointType.JDBC;
        }

        public void beginOriginatingTransactionAndAddCurrentThread(String transactionName, String uniqueIdentifier) {
            transactionMonitor.beginTransaction(transactionName, uniqueIdentifier, null, "POJO");
        }

        public void beginOrContinueTransactionAndAddCurrentThread(String transactionName, String uniqueIdentifier,
                String correlationHeader, String entryPointType) {
            transactionMonitor.beginTransaction(transactionName, uniqueIdentifier, correlationHeader, entryPointType);
        }

        public void endOriginatingTransactionAndRemoveCurrentThread() {
            transactionMonitor.endTransaction();
        }

        public void endContinuingTransactionAndRemoveCurrentThread() {
            transactionMonitor.endTransaction();
        }
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.segment;

/**
 * A segment of a transaction: the part of it that one thread runs.
 */
public class LocalSegmentContext {

    private final ServerTransaction serverTransaction;

    LocalSegmentContext(ServerTransaction serverTransaction) {
        this.serverTransaction = serverTransaction;
    }

    public ServerTransaction getServerTransaction() {
        return serverTransaction;
    }
}

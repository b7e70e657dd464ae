package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;

/**
 * The agent's channel to its controller, with what it knows of the host the agent runs on.
 */
public interface IConfigurationChannel {

    /**
     * The name that identifies this host uniquely to the controller; empty when none is known.
     */
    String getUniqueHostInformation();

    /**
     * Reports a finished business transaction request: its name, its exit calls with their
     * backends, timing and errors.
     */
    void reportBusinessTransaction(ICurrentTransactionContext finishedRequest);
}

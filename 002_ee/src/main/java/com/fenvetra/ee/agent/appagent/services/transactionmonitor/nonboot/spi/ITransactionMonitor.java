package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;

/**
 * The agent's transaction monitor.
 */
public interface ITransactionMonitor {

    IConfigurationChannel getConfigChannel();

    IBTContext getBTContext();

    /** The request in progress on the current thread; null when there is none. */
    ICurrentTransactionContext getCurrentTransaction();
}

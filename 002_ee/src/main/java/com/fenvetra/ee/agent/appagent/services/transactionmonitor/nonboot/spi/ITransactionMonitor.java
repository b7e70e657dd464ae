package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics.ComponentMetricReporter;

/**
 * The agent's transaction monitor.
 */
public interface ITransactionMonitor {

    IConfigurationChannel getConfigChannel();

    IBTContext getBTContext();

    /** The request in progress on the current thread; null when there is none. */
    ICurrentTransactionContext getCurrentTransaction();

    ComponentMetricReporter getComponentMetricReporter();
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.snapshot.TransactionSnapshotService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics.ComponentMetricReporter;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics.CrossAppMetricReporter;

/**
 * The agent's transaction monitor.
 */
public interface ITransactionMonitor {

    IConfigurationChannel getConfigChannel();

    IBTContext getBTContext();

    /** The request in progress on the current thread; null when there is none. */
    ICurrentTransactionContext getCurrentTransaction();

    ComponentMetricReporter getComponentMetricReporter();

    CrossAppMetricReporter getCrossAppMetricReporter();

    /**
     * Holds the correlation header an entry received for the next transaction this thread begins;
     * whether it was taken (a header, and no transaction in progress). A null header clears it.
     */
    boolean setUpCorrelation(String correlationHeader);

    /** Holds the W3C trace context an entry received for the next transaction this thread begins. */
    void setUpTraceContext(String traceparent, String tracestate);

    /** The exit call in progress on the current thread; null when there is none. */
    CurrentExitCall getCurrentExitCall();

    /** Whether the tiers that exit calls reach are asked to detect no transactions. */
    boolean isDownstreamTransactionDetectionDisabled();

    TransactionSnapshotService getSnapshotService();
}

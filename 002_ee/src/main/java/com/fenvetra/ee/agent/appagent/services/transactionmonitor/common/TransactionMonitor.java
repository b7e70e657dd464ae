package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.snapshot.TransactionSnapshotService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.TransactionCorrelator;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics.ComponentMetricReporter;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics.CrossAppMetricReporter;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.segment.ServerTransaction;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.AgentBusinessTransaction;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Begins and ends the business transaction requests of the agent's threads, and hands each
 * finished request to the configuration channel, which reports it to the controller.
 */
public class TransactionMonitor implements ITransactionMonitor {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.TransactionMonitor");

    private final IConfigurationChannel configChannel;
    private final BTContext btContext = new BTContext();
    private final ComponentMetricReporter componentMetricReporter = new ComponentMetricReporter();
    private final CrossAppMetricReporter crossAppMetricReporter = new CrossAppMetricReporter();
    private final TransactionSnapshotService snapshotService = new TransactionSnapshotService();
    private volatile TransactionMonitorHelperLanguageSpecific transactionMonitorHelper;
    private final ThreadLocal<String> pendingCorrelation = new ThreadLocal<String>();
    private final ThreadLocal<String> pendingTraceparent = new ThreadLocal<String>();
    private final Map<String, AgentBusinessTransaction> transactions = new ConcurrentHashMap<String, AgentBusinessTransaction>();
    private final Map<String, Set<Integer>> dataGatherersByTransactionName = new ConcurrentHashMap<String, Set<Integer>>();

    public TransactionMonitor(IConfigurationChannel configChannel) {
        this.configChannel = configChannel;
    }

    public IConfigurationChannel getConfigChannel() {
        return configChannel;
    }

    public IBTContext getBTContext() {
        return btContext;
    }

    public ICurrentTransactionContext getCurrentTransaction() {
        return btContext.getCurrentTransaction();
    }

    public ComponentMetricReporter getComponentMetricReporter() {
        return componentMetricReporter;
    }

    /**
     * The maps that let an object handed to another thread continue its transaction there; made
     * on first use, once the agent has started.
     */
    public TransactionMonitorHelperLanguageSpecific getTransactionMonitorHelper() {
        if (transactionMonitorHelper == null) {
            synchronized (this) {
                if (transactionMonitorHelper == null) {
                    transactionMonitorHelper = new TransactionMonitorHelperLanguageSpecific(this);
                }
            }
        }
        return transactionMonitorHelper;
    }

    public CrossAppMetricReporter getCrossAppMetricReporter() {
        return crossAppMetricReporter;
    }

    public CurrentExitCall getCurrentExitCall() {
        ICurrentTransactionContext context = btContext.getCurrentTransaction();
        return context == null ? null : context.getCurrentExitCall();
    }

    /** This agent always lets the tiers it calls detect their transactions. */
    public boolean isDownstreamTransactionDetectionDisabled() {
        return false;
    }

    public TransactionSnapshotService getSnapshotService() {
        return snapshotService;
    }

    public boolean setUpCorrelation(String correlationHeader) {
        if (correlationHeader == null || btContext.getCurrentTransaction() != null) {
            pendingCorrelation.remove();
            return false;
        }
        pendingCorrelation.set(correlationHeader);
        return true;
    }

    /** The data gatherer gathers for the requests of the business transactions of the name. */
    public void addDataGatherer(String transactionName, int dataGathererId) {
        dataGatherersByTransactionName.computeIfAbsent(transactionName, key -> ConcurrentHashMap.newKeySet()).add(dataGathererId);
    }

    public void setUpTraceContext(String traceparent, String tracestate) {
        pendingTraceparent.set(traceparent);
    }

    /**
     * Begins a request of the business transaction on this thread: continuing the request that
     * the correlation header names (when none is given, the one an entry set up), or originating
     * one when there is no usable header; an originating request continues the trace of a
     * traceparent an entry set up. A thread that already serves a request keeps it.
     */
    public ICurrentTransactionContext beginTransaction(String transactionName, String uniqueIdentifier,
            String correlationHeader, String entryPointType) {
        String setUpHeader = pendingCorrelation.get();
        String traceparent = pendingTraceparent.get();
        pendingCorrelation.remove();
        pendingTraceparent.remove();
        if (btContext.getCurrentTransaction() != null) {
            logger.debug("A transaction is in progress on this thread; " + transactionName + " is not begun");
            return null;
        }
        if (correlationHeader == null) {
            correlationHeader = setUpHeader;
        }
        Map<String, String> upstream = TransactionCorrelator.parse(correlationHeader);
        boolean continuing = upstream.containsKey(TransactionCorrelator.REQUEST_GUID);
        String name = continuing && upstream.containsKey(TransactionCorrelator.BT_NAME)
                ? upstream.get(TransactionCorrelator.BT_NAME) : transactionName;
        String guid = uniqueIdentifier != null ? uniqueIdentifier : UUID.randomUUID().toString();
        String[] traceparentFields = traceparent == null ? new String[0] : traceparent.split("-");
        TraceContext traceContext = continuing && upstream.containsKey(TransactionCorrelator.TRACE_ID)
                ? TraceContext.continueTrace(upstream.get(TransactionCorrelator.TRACE_ID), guid)
                : traceparentFields.length > 1 ? TraceContext.continueTrace(traceparentFields[1], guid)
                : TraceContext.newTrace(guid);
        AgentBusinessTransaction transaction = transactions.computeIfAbsent(entryPointType + ":" + name,
                key -> {
                    AgentBusinessTransaction created = new AgentBusinessTransaction(name, entryPointType);
                    created.getDataGathererSet().addAll(dataGatherersByTransactionName.getOrDefault(name, Collections.<Integer>emptySet()));
                    return created;
                });
        CurrentTransactionContext context = new CurrentTransactionContext(transaction, guid, traceContext, this);
        context.setCallerTraceparent(traceparent);
        if (continuing) {
            context.setContinuingTransaction(true);
            context.setCorrelationHeader(correlationHeader);
        }
        btContext.setCurrentTransaction(context);
        return context;
    }

    /** Lets this thread take part in a request that another thread began, until removeCurrentThread. */
    public void addCurrentThread(ICurrentTransactionContext context) {
        btContext.setCurrentTransaction(context);
    }

    /** Ends this thread's part in a request without ending the request. */
    public void removeCurrentThread() {
        btContext.setCurrentTransaction(null);
    }

    /**
     * Ends this thread's request, with its originating segment, and reports it; nothing happens
     * when there is none. At debug level the segments that never finished are logged.
     */
    public void endTransaction() {
        ICurrentTransactionContext context = btContext.getCurrentTransaction();
        if (context == null) {
            return;
        }
        btContext.setCurrentTransaction(null);
        context.endSegment(null);
        if (context instanceof CurrentTransactionContext) {
            ServerTransaction serverTransaction = ((CurrentTransactionContext) context).getServerTransaction();
            serverTransaction.end();
            if (logger.isDebugEnabled()) {
                serverTransaction.diagnose();
            }
        }
        configChannel.reportBusinessTransaction(context);
    }
}

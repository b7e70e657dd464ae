package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.agent.appagent.kernel.spi.IAgentProperties;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.IBTDataLifecycleListener;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionIdentificationContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.segment.LocalSegmentContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.segment.SegmentOriginInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.stalls.StallRequestMonitor;

/**
 * Manager for the creation and the lifecycles of {@link AgentBusinessTransaction}{@code s}.
 */
public interface ISegmentManager extends IBTDataLifecycleListener {

    /**
     * Creates a {@link AgentBusinessTransaction} into the current thread and starts it for a reporting
     * on the current thread.
     *
     * @param businessTransaction
     * @param transactionMonitor The TransactionMonitor that will create the new transaction context.
     * @return The newly created {@link ICurrentTransactionContext}.
     */
    public ICurrentTransactionContext createAndStartNewTransaction(AgentBusinessTransaction businessTransaction,
                                                                                    ITransactionMonitor transactionMonitor);

    /**
     * Creates a new {@link ICurrentTransactionContext} for the given thread and {@link AgentBusinessTransaction}.  We set this
     * as the current context for this thread.
     *
     * @param businessTransaction
     * @param thread
     * @param transactionMonitor
     * @param agentProperties
     * @return
     */
    public ICurrentTransactionContext createContextForThread(AgentBusinessTransaction businessTransaction,
                                                                              Thread thread,
                                                                              ITransactionMonitor transactionMonitor,
                                                                              IAgentProperties agentProperties);

    /**
     *
     * @param wrappedTask
     * @param instrumentationContextObject
     * @return
     */
    public boolean checkInFutureTask(Object wrappedTask, SegmentOriginInfo instrumentationContextObject);

    /**
     *
     * @param wrappedTask
     */
    public void cancelFutureTask(Object wrappedTask);

    /**
     * Checks out the {@link SegmentOriginInfo} for the given task.
     *
     * @param asyncTransactionTraceTask
     * @return
     */
    public SegmentOriginInfo checkOutFutureTask(Object asyncTransactionTraceTask);

    /**
     * Checks out the {@link SegmentOriginInfo} associated to the given cloned task.  If the task was not
     * originally cloned from an original then this will return the {@link SegmentOriginInfo} associated to the
     * given task.  Otherwise, the cloned {@link SegmentOriginInfo} is returned.
     *
     * @param wrappedTask
     * @return
     */
    public SegmentOriginInfo checkOutClonedTask(Object wrappedTask);

    /**
     *
     * @param wrappedTask
     * @return
     */
    public SegmentOriginInfo locateFutureTask(Object wrappedTask);

    /**
     * Disposes the given {@link SegmentOriginInfo} back to the task pool.
     *
     * @param segment
     */
    public void disposeTask(SegmentOriginInfo segment);

    /**
     * Starts a new {@link AgentBusinessTransaction} from the given {@link TransactionIdentificationContext}.  If the thread
     * is currently in an {@link ICurrentTransactionContext}, then the trace is ignored and attached to the currently
     * {@link ICurrentTransactionContext}.  The {@link ISegmentManager} will take responsibility for propagating information
     * from the parent to the child.
     *
     * @param identificationContext {@link TransactionIdentificationContext} that identifies the new trace to start.
     * @param businessTransaction
     * @return
     */
    public ICurrentTransactionContext beginSegment(TransactionIdentificationContext identificationContext, 
                                                                        AgentBusinessTransaction businessTransaction);

    /**
     * Ends the existing {@link ICurrentTransactionContext}.
     *
     * @param currentContext The {@link ICurrentTransactionContext} that should end.
     */
    public void endSegment(ICurrentTransactionContext currentContext);

    /**
     * Aborts the existing {@link ICurrentTransactionContext}.
     *
     * @param localSegment The {@link LocalSegmentContext} that should abort.
     * @param reason Why the segment should be aborted.
     */
    public void abortSegment(LocalSegmentContext localSegment, String reason);
    
    /**
     * Gives the segment manager the monitor used for stall detection on segments it creates.
     */
    public void setStallRequestMonitor(StallRequestMonitor stallRequestMonitor);
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.segment.SegmentOriginInfo;


/**
 * The producer side of an in-process custom activity: a call inside a business transaction hands
 * an object to code that another thread of the process runs later, such as a Kafka send's
 * callback (the object its rule gathers, the send's second argument). The object is kept, by
 * identity, with the transaction it was handed on in, in the transaction monitor's helper maps,
 * for the consumer side.
 */
public class ActivityInProcessProducerInterceptor extends AMethodInterceptor {

    private final TransactionMonitor txMonitor;

    public ActivityInProcessProducerInterceptor(TransactionMonitor txMonitor) {
        this.txMonitor = txMonitor;
    }

    @Override
    public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId) {
        ICurrentTransactionContext transactionContext = txMonitor.getCurrentTransaction();
        if (transactionContext != null && paramValues != null && paramValues.length > 1 && paramValues[1] != null) {
            txMonitor.getTransactionMonitorHelper().trackCorrelationInfoByReference(paramValues[1],
                    ((CurrentTransactionContext) transactionContext).getServerTransaction().checkIn(transactionContext));
        }
        return null;
    }

    /** The announcement of the work handed on with the object, no longer kept; null when there was none. */
    SegmentOriginInfo takeTransaction(Object activityObject) {
        return (SegmentOriginInfo) txMonitor.getTransactionMonitorHelper()
                .lookupInstanceForCorrelationInfoByReference(activityObject, true);
    }

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.ActivityInProcessProducerInterceptor.ordinal();
    }
}

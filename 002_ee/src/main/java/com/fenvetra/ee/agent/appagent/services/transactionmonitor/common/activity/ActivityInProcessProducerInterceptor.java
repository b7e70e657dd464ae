package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.google.common.collect.MapMaker;

import java.util.Map;

/**
 * The producer side of an in-process custom activity: a call inside a business transaction hands
 * an object to code that another thread of the process runs later, such as a Kafka send's
 * callback (the object its rule gathers, the send's second argument). The object is kept, by
 * identity, with the transaction it was handed on in, for the consumer side.
 */
public class ActivityInProcessProducerInterceptor extends AMethodInterceptor {

    private final ITransactionMonitor txMonitor;
    private final Map<Object, ICurrentTransactionContext> transactionByActivity = new MapMaker().weakKeys().makeMap();

    public ActivityInProcessProducerInterceptor(ITransactionMonitor txMonitor) {
        this.txMonitor = txMonitor;
    }

    @Override
    public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId) {
        ICurrentTransactionContext transactionContext = txMonitor.getCurrentTransaction();
        if (transactionContext != null && paramValues != null && paramValues.length > 1 && paramValues[1] != null) {
            transactionByActivity.put(paramValues[1], transactionContext);
        }
        return null;
    }

    /** The transaction the object was handed on in, no longer kept; null when it was not. */
    ICurrentTransactionContext takeTransaction(Object activityObject) {
        return transactionByActivity.remove(activityObject);
    }

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.ActivityInProcessProducerInterceptor.ordinal();
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.segment.LocalSegmentContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.segment.SegmentOriginInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

/**
 * The consumer side of an in-process custom activity: when the object handed on (its rule
 * gathers the invoked object, such as a Kafka callback on its onCompletion) runs on a thread that
 * serves no transaction, the thread takes part in the transaction the object was handed on in,
 * until the method returns. A transaction that has ended meanwhile is not joined while the reset
 * setting is on.
 */
public class ActivityInProcessConsumerInterceptor extends AMethodInterceptor {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.correlation.customactivity.ActivityInProcessConsumerInterceptor");

    private final TransactionMonitor txMonitor;
    private final ActivityInProcessProducerInterceptor producerInterceptor;
    private final ActivityInProcessConsumerConfiguration configuration;

    public ActivityInProcessConsumerInterceptor(TransactionMonitor txMonitor,
            ActivityInProcessProducerInterceptor producerInterceptor, ActivityInProcessConsumerConfiguration configuration) {
        this.txMonitor = txMonitor;
        this.producerInterceptor = producerInterceptor;
        this.configuration = configuration;
    }

    @Override
    public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId) {
        SegmentOriginInfo announcement = producerInterceptor.takeTransaction(invokedObject);
        ICurrentTransactionContext transactionContext = announcement == null ? null : announcement.getTransactionContext();
        if (transactionContext == null || txMonitor.getCurrentTransaction() != null) {
            return null;
        }
        if (transactionContext.isTransactionEnded() && configuration.isResetEnabled()) {
            logger.debug("In-process correlation reset for " + className + "." + methodName + ": "
                    + transactionContext + " has ended");
            return null;
        }
        logger.debug(className + "." + methodName + " takes part in " + transactionContext);
        txMonitor.addCurrentThread(transactionContext);
        return ((CurrentTransactionContext) transactionContext).getServerTransaction().beginSegment(announcement);
    }

    @Override
    public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId) {
        if (state != null) {
            txMonitor.removeCurrentThread();
            LocalSegmentContext segment = (LocalSegmentContext) state;
            segment.getServerTransaction().endSegment(segment);
        }
    }

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.ActivityInProcessConsumerInterceptor.ordinal();
    }
}

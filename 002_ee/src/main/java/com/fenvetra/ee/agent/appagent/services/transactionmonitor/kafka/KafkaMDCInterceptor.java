package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

/**
 * The interceptor that puts the consumer's transaction into the application's logging context
 * (the MDC of SLF4J, which the Kafka client logs through) when a poll returns: the transaction's
 * name and request id, or nothing when the thread serves none. The record iterators update it
 * as each record's transaction begins and ends.
 */
public class KafkaMDCInterceptor extends AMethodInterceptor {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.apache.kafka.KafkaMDCInterceptor");

    static final String BT_NAME_KEY = "btName";
    static final String REQUEST_GUID_KEY = "requestGUID";

    private final ITransactionMonitor txMonitor;

    public KafkaMDCInterceptor(ITransactionMonitor txMonitor) {
        this.txMonitor = txMonitor;
    }

    @Override
    public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId) {
        updateLoggingContext(invokedObject, txMonitor.getCurrentTransaction());
    }

    /** Sets the MDC seen by the application's object's class loader from the transaction, or clears it. */
    static void updateLoggingContext(Object applicationObject, ICurrentTransactionContext transactionContext) {
        try {
            Class<?> mdc = Class.forName("org.slf4j.MDC", true, applicationObject.getClass().getClassLoader());
            if (transactionContext == null) {
                mdc.getMethod("remove", String.class).invoke(null, BT_NAME_KEY);
                mdc.getMethod("remove", String.class).invoke(null, REQUEST_GUID_KEY);
            } else {
                mdc.getMethod("put", String.class, String.class).invoke(null, BT_NAME_KEY, transactionContext.getTransactionName());
                mdc.getMethod("put", String.class, String.class).invoke(null, REQUEST_GUID_KEY, transactionContext.getRequestGUID());
            }
        } catch (Exception e) {
            logger.debug("Unable to update the logging context", e);
        }
    }

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.KafkaMDCInterceptor.ordinal();
    }
}

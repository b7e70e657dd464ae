/*
 * Ends a record's transaction once a record iterator reports that it has no more elements.
 * onMethodEndTracked runs after the intercepted call returns. The class keeps no state of its own
 * and uses the base class's isRecordIterator and endRecordTransaction, the same helpers
 * KafkaIteratorInterceptor uses.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFTEPConstructorArgs;

/**
 * The interceptor that ends the transaction of the last record when a consumer's iteration ends,
 * that is when hasNext answers false.
 */
public class KafkaIteratorHasNextInterceptor extends AKafkaEntryExitInterceptor {

    public KafkaIteratorHasNextInterceptor(AFTEPConstructorArgs args, TransactionMonitoringService tms,
            IConfigurationChannel configChannel) {
        super(args, tms, configChannel);
    }

    @Override
    public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId) {
        // Boolean.FALSE.equals also rejects a null return value, so only a definite false ends the
        // transaction; a true return does nothing.
        if (isRecordIterator(invokedObject) && Boolean.FALSE.equals(returnValue)) {
            endRecordTransaction(invokedObject, className, methodName, paramValues, transformationId);
        }
    }

    @Override
    public int getInterceptorId() {
        // The id is the enum constant's ordinal, so reordering the registry's constants changes
        // it.
        return FastInterceptorClassRegistry.Id.KafkaIteratorHasNextInterceptor.ordinal();
    }
}

/*
 * Acts at the end of each intercepted call. When the invoked object passes the base class's
 * isRecordIterator and a record came back, it calls endRecordTransaction and then
 * beginRecordTransaction with that record. Nothing is kept between calls: the iterator, the
 * arguments and the returned record all go straight to the base class.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFTEPConstructorArgs;

/**
 * The interceptor of the next record a consumer iterates to: the transaction of the previous
 * record ends, and the record's own begins on the iterating thread.
 */
public class KafkaIteratorInterceptor extends AKafkaEntryExitInterceptor {

    public KafkaIteratorInterceptor(AFTEPConstructorArgs args, TransactionMonitoringService tms,
            IConfigurationChannel configChannel) {
        super(args, tms, configChannel);
    }

    @Override
    public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId) {
        // A null return means no record came back, so neither end nor begin runs for this call.
        if (!isRecordIterator(invokedObject) || returnValue == null) {
            return;
        }
        // End runs before begin, and only begin is given the returned record.
        endRecordTransaction(invokedObject, className, methodName, paramValues, transformationId);
        beginRecordTransaction(invokedObject, paramValues, returnValue);
    }

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.KafkaIteratorInterceptor.ordinal();
    }
}

/*
 * Each intercepted call becomes a KafkaCurrentExitCall built from the invoked object and its
 * arguments. After the call, its return value is checked for a finished, failed future to find the
 * call's error.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFTEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFastTransactionExitPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.generic.AGenericExitPointDelegate;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * An exit to Kafka: a custom asynchronous exit named Kafka, whose calls are KafkaCurrentExitCalls.
 * A send reports its failure through the future it returns, so a future that has already failed
 * gives the call's error.
 */
public abstract class AKafkaExitInterceptor extends AFastTransactionExitPointInterceptor {

    /**
     * Used by subclasses without construction arguments, such as the consumer's exit interceptor,
     * whose implicit constructor calls this one.
     */
    protected AKafkaExitInterceptor() {
    }

    protected AKafkaExitInterceptor(AFTEPConstructorArgs constructorArgs,
            AGenericExitPointDelegate<Object, IErrorObject> genericExitPointDelegate) {
        super(constructorArgs);
    }

    @Override
    public TransactionExitPointType getExitPointType() {
        return TransactionExitPointType.CUSTOM_ASYNC;
    }

    @Override
    public String getExitPointName() {
        return KafkaConstants.KAFKA_NAME;
    }

    @Override
    protected CurrentExitCall createCurrentExitCall(IBTContext btContext, AFastTransactionExitPointInterceptor interceptor,
            Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId) {
        return new KafkaCurrentExitCall(invokedObject, paramValues, this);
    }

    @Override
    protected Throwable getErrorFromReturnValue(Object returnValue) {
        // Only a future that is already done is read, so get returns at once and never blocks the
        // application's thread; a pending future gives null even if it fails later.
        if (returnValue instanceof Future && ((Future<?>) returnValue).isDone()) {
            try {
                ((Future<?>) returnValue).get();
            } catch (ExecutionException e) {
                // The future wraps the send's failure in an ExecutionException, so its cause is
                // returned as the call's error.
                return e.getCause();
            } catch (Exception e) {
                // Other exceptions from get, such as a CancellationException for a cancelled
                // future, are reported as the error themselves.
                return e;
            }
        }
        // Any return value that is not a finished future, including null, means no error.
        return null;
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;

/**
 * The interceptor that watches the 0.9 low-level consumer's fetch: while it runs, the broker it
 * fetches from (the consumer's host and port) is the broker of the thread's Kafka exit calls.
 */
public class KafkaConsumerV9LowLevelMethodInterceptor extends AMethodInterceptor {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.apache.kafka.KafkaConsumerV9LowLevelMethodInterceptor");

    @Override
    public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId) {
        KafkaIntrospector.setBrokerUrlForV9Fetch(KafkaIntrospector.getAttributeFromRecord(invokedObject, "host", logger)
                + ":" + KafkaIntrospector.getAttributeFromRecord(invokedObject, "port", logger));
        return null;
    }

    @Override
    public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId) {
        KafkaIntrospector.setBrokerUrlForV9Fetch(null);
    }

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.KafkaConsumerV9LowLevelMethodInterceptor.ordinal();
    }
}

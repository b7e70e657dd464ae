package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

/**
 * The interceptor that sees each record the 0.9 low-level consumer fetches. The consumer side comes with its own issue; until then it is
 * bound with the Kafka rules and does nothing.
 */
public class KafkaConsumerV9LowLevelExitInterceptor extends AKafkaExitInterceptor {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.apache.kafka.KafkaConsumerV9LowLevelExitInterceptor");

    @Override
    public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId) {
        return null;
    }

    @Override
    protected IADLogger getLogger() {
        return logger;
    }

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.KafkaConsumerV9LowLevelExitInterceptor.ordinal();
    }
}

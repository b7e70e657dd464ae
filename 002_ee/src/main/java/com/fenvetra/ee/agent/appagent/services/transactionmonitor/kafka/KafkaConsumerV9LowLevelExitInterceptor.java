package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;

/**
 * The interceptor that sees each record the 0.9 low-level consumer fetches. The consumer side comes
 * with its own issue; until then it is bound with the Kafka rules and does nothing.
 */
public class KafkaConsumerV9LowLevelExitInterceptor extends KafkaConsumerExitInterceptor {

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.KafkaConsumerV9LowLevelExitInterceptor.ordinal();
    }
}

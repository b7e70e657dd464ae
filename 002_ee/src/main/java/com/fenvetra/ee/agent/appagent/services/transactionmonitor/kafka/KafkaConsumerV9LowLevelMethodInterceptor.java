package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;

/**
 * The interceptor that watches the 0.9 low-level consumer's fetch. The consumer side comes with its own issue; until then it is
 * bound with the Kafka rules and does nothing.
 */
public class KafkaConsumerV9LowLevelMethodInterceptor extends AMethodInterceptor {

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.KafkaConsumerV9LowLevelMethodInterceptor.ordinal();
    }
}

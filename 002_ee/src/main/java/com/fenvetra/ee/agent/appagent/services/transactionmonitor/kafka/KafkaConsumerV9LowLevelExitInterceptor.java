package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;

/**
 * The interceptor that sees the data of each topic partition the 0.9 low-level consumer fetches,
 * as the fetch response groups it by topic: inside a business transaction it is a Kafka exit call
 * to the topic on the broker fetched from.
 */
public class KafkaConsumerV9LowLevelExitInterceptor extends KafkaConsumerExitInterceptor {

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.KafkaConsumerV9LowLevelExitInterceptor.ordinal();
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;

/**
 * The interceptor that ends the transaction of the last record when a consumer's iteration ends. The consumer side comes with its own issue; until then it is
 * bound with the Kafka rules and does nothing.
 */
public class KafkaIteratorHasNextInterceptor extends AMethodInterceptor {

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.KafkaIteratorHasNextInterceptor.ordinal();
    }
}

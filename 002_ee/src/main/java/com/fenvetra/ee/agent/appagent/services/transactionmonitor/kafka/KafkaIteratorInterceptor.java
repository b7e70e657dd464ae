package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;

/**
 * The interceptor that begins a transaction for each record a consumer iterates to. The consumer side comes with its own issue; until then it is
 * bound with the Kafka rules and does nothing.
 */
public class KafkaIteratorInterceptor extends AMethodInterceptor {

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.KafkaIteratorInterceptor.ordinal();
    }
}

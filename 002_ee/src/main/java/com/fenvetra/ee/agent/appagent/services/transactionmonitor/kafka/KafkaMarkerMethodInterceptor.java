package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;

/**
 * The interceptor that marks the Kafka consumer's methods. The consumer side comes with its own issue; until then it is
 * bound with the Kafka rules and does nothing.
 */
public class KafkaMarkerMethodInterceptor extends AMethodInterceptor {

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.KafkaMarkerMethodInterceptor.ordinal();
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;

/**
 * The interceptor that marks the Kafka consumer's methods. It is bound with the Kafka rules, but
 * none of them names it, so it does nothing.
 */
public class KafkaMarkerMethodInterceptor extends AMethodInterceptor {

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.KafkaMarkerMethodInterceptor.ordinal();
    }
}

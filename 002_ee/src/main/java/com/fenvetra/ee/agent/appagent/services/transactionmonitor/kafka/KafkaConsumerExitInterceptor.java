package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

/**
 * The interceptor that sees each record a consumer receives, as the record is made: inside a
 * business transaction, such as one that polls, the receive is a Kafka exit call to the record's
 * topic (the first argument of the record's constructor).
 */
public class KafkaConsumerExitInterceptor extends AKafkaExitInterceptor {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.apache.kafka.KafkaConsumerExitInterceptor");

    @Override
    protected IADLogger getLogger() {
        return logger;
    }

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.Id.KafkaConsumerExitInterceptor.ordinal();
    }
}

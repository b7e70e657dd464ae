package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFastTransactionExitPointInterceptor;

/**
 * A Kafka interceptor that ends the transaction of one received record and begins the next. The
 * consumer side comes with its own issue; until then this type only names the interceptors whose
 * exit calls KafkaCurrentExitCall makes from a topic.
 */
public abstract class AKafkaEntryExitInterceptor extends AFastTransactionExitPointInterceptor {
}

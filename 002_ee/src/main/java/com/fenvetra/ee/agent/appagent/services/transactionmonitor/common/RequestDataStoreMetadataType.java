package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * The kinds of marker a request's data store can hold.
 */
public enum RequestDataStoreMetadataType {
    ASYNC_EXIT_REQUEST,
    /** A request that a Kafka consumer began for a record it iterated to. */
    KAFKA_RECEIVE
}

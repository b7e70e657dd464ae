package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * The kinds of marker a request's data store can hold.
 */
public enum RequestDataStoreMetadataType {
    ASYNC_EXIT_REQUEST
}

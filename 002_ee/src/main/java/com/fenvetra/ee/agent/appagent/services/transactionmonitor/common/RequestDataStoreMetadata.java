package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * A marker kept in a request's data store, with its payload.
 */
public class RequestDataStoreMetadata {

    private final Object payLoad;

    public RequestDataStoreMetadata(Object payLoad) {
        this.payLoad = payLoad;
    }

    public Object getPayLoad() {
        return payLoad;
    }
}

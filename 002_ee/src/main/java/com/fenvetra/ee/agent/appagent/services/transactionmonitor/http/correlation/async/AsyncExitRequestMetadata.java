package com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation.async;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.RequestDataStoreMetadata;

/**
 * The marker of a request that a receive began, with whether it continued a correlation header.
 */
public class AsyncExitRequestMetadata extends RequestDataStoreMetadata {

    public AsyncExitRequestMetadata(Boolean correlationHeaderPresent) {
        super(correlationHeaderPresent);
    }
}

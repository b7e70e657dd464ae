package com.fenvetra.ee.agent.appagent.services.transactionmonitor.async.messagetypes;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

public final class AsyncMessagingType {

    private AsyncMessagingType() {
    }

    /**
     * Whether the exit point is a messaging service that a custom async exit defines.
     */
    public static boolean isCustomAsyncMessagingService(String exitPointName) {
        return TransactionExitPointType.CUSTOM_ASYNC.name().equals(exitPointName);
    }
}

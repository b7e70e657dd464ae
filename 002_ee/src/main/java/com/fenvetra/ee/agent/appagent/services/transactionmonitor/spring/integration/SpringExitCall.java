package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spring.integration;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

/**
 * An exit call that sends a message on a Spring Integration channel.
 */
public abstract class SpringExitCall extends CurrentExitCall {

    protected SpringExitCall(TransactionExitPointType exitType, String exitSubtype) {
        super(exitType, exitSubtype);
    }
}

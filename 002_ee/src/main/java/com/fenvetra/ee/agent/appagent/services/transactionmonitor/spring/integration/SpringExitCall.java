package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spring.integration;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFastTransactionExitPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;

/**
 * An exit call that sends a message on a Spring Integration channel, named after the channel once
 * its backend is resolved.
 */
public class SpringExitCall extends CurrentExitCall {

    private String exitName;

    public SpringExitCall(AFastTransactionExitPointInterceptor interceptor) {
        super(interceptor);
    }

    /** The channel's name; null until the backend is resolved. */
    public String getExitName() {
        return exitName;
    }

    void setExitName(String exitName) {
        this.exitName = exitName;
    }

    @Override
    public String getDetailString() {
        return exitName;
    }
}

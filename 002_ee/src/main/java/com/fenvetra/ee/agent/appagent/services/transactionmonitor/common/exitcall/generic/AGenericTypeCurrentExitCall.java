package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.generic;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFastTransactionExitPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;

/**
 * An exit call of the kind its interceptor names: the exit point type, and its name as subtype.
 */
public abstract class AGenericTypeCurrentExitCall extends CurrentExitCall {

    protected AGenericTypeCurrentExitCall(AFastTransactionExitPointInterceptor interceptor) {
        super(interceptor);
    }
}

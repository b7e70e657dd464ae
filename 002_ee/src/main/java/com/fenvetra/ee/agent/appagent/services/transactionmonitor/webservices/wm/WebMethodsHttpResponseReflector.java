package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the status code of the server's HTTP response from its protocol state.
 */
@Singleton
public class WebMethodsHttpResponseReflector {

    @Inject
    public WebMethodsHttpResponseReflector() {
    }

    /** The response's status code; -1 when the state has none. */
    public int getStatusCode(Object protocolState) {
        Object status = ReflectionUtility.getSimpleGetterChainWithoutLogsRecursive(protocolState,
                WebMethodsConstants.ERROR_CODE_GETTER_CHAIN);
        return status instanceof Integer ? (Integer) status : -1;
    }
}

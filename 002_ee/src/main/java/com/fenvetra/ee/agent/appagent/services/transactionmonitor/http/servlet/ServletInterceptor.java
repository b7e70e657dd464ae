package com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.servlet;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATransactionEntryPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.request.AHttpRequestPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;

/**
 * The entry point of HTTP requests that a server hands to its handlers: the transaction is named
 * after the request's URI.
 */
public abstract class ServletInterceptor extends ATransactionEntryPointInterceptor {

    public static final String ENTRY_POINT_TYPE = "SERVLET";

    protected ServletInterceptor(ATEPConstructorArgs args, IConfigManager configManager) {
        super(args);
    }

    /** The server's request object of the call. */
    protected abstract Object getHttpRequest(Object[] paramValues, Object invokedObject);

    /** The server's response object of the call. */
    protected abstract Object getHttpResponse(Object invokedObject, Object[] paramValues);

    /** Adds the request's URI to the transaction's snapshot. */
    protected abstract void addDisplayNameForSnapshot(IBTContext btContext, String className, IMatchPointPayload payload);

    @Override
    protected String getTransactionName(IMatchPointPayload payload) {
        return ((AHttpRequestPayload) payload).getUri();
    }

    @Override
    protected String getEntryPointType() {
        return ENTRY_POINT_TYPE;
    }
}

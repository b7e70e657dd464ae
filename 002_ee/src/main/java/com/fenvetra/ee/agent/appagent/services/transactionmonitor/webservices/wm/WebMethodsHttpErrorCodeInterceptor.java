/*
 * Checks each intercepted handler call as it ends. The response reflector reads the status code
 * from the first argument. When the code is 400 or more, an ErrorObject wrapping an
 * IllegalStateException is reported to the current transaction. The transaction monitor is taken
 * from the constructor arguments.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ErrorObject;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;

/**
 * Records an error on the transaction when the invoke or message handler answers a request with
 * an HTTP error status (400 and above).
 */
public class WebMethodsHttpErrorCodeInterceptor extends AMethodInterceptor {

    private static final int ID = FastInterceptorClassRegistry.Id.WebMethodsHttpErrorCodeInterceptor.ordinal();

    private final ITransactionMonitor txMonitor;
    private final WebMethodsHttpResponseReflector responseReflector;

    public WebMethodsHttpErrorCodeInterceptor(ATEPConstructorArgs args, WebMethodsHttpResponseReflector responseReflector) {
        this.txMonitor = args.getTransactionMonitor();
        this.responseReflector = responseReflector;
    }

    @Override
    public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName, Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId) {
        ICurrentTransactionContext context = txMonitor.getCurrentTransaction();
        // No arguments gives -1, which stays below 400, like the reflector's -1 for a missing
        // status. For example, 404 reports "HTTP error code 404", while 302 reports nothing.
        int statusCode = paramValues.length == 0 ? -1 : responseReflector.getStatusCode(paramValues[0]);
        // Without a current transaction nothing is reported. The check runs whether or not the
        // handler threw, since thrownException is not consulted.
        if (context != null && statusCode >= 400) {
            context.reportError(new ErrorObject(new IllegalStateException("HTTP error code " + statusCode)));
        }
    }

    @Override
    public int getInterceptorId() {
        return ID;
    }

    @Override
    public String getName() {
        return "com.fenvetra.WebMethodsHttpErrorCodeInterceptor";
    }
}

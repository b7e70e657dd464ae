/*
 * Pairs the start and end of the SOAP handler call. At start, if the first argument is present and
 * no transaction is current, correlation and trace context are set up from that state. TRUE is
 * then returned as the call's state. At end, that state triggers the monitor's correlation and
 * trace context to be reset to null. Calls made inside a running transaction, or with a null first
 * argument, get a null state and leave the monitor untouched at both ends.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContextConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

/**
 * The receiver side of SOAP requests: while the SOAP handler processes a request, the correlation
 * and trace headers it carries are set up for the transaction that the request's service begins;
 * what no transaction took is cleared when processing ends.
 */
public class WebMethodsServerCorrelationInterceptor extends AMethodInterceptor {

    /**
     * Handed to the correlation setup so that its errors are logged under this interceptor.
     */
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.webmethods.WebMethodsServerCorrelationInterceptor");
    private static final int ID = FastInterceptorClassRegistry.Id.WebMethodsServerCorrelationInterceptor.ordinal();

    private final ITransactionMonitor txMonitor;
    private final TraceContextConfiguration traceContextConfiguration;
    private final WebMethodsUtils webMethodsUtils;

    public WebMethodsServerCorrelationInterceptor(ATEPConstructorArgs args, TraceContextConfiguration traceContextConfiguration,
                                                  WebMethodsUtils webMethodsUtils) {
        this.txMonitor = args.getTransactionMonitor();
        this.traceContextConfiguration = traceContextConfiguration;
        this.webMethodsUtils = webMethodsUtils;
    }

    @Override
    public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId) {
        // paramValues must have at least one element. Setup is skipped while a transaction is
        // current, because it targets the thread's next transaction.
        if (paramValues[0] == null || txMonitor.getCurrentTransaction() != null) {
            return null;
        }
        webMethodsUtils.setUpIncomingCorrelation(txMonitor, traceContextConfiguration, paramValues[0], logger);
        // TRUE comes back as state at the end, marking that setup ran; it is returned even when no
        // headers were found.
        return Boolean.TRUE;
    }

    @Override
    public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName, Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId) {
        // Only the call that ran the setup resets the context. The reset also runs when the
        // handler threw, since thrownException is not checked.
        if (state != null) {
            txMonitor.setUpCorrelation(null);
            txMonitor.setUpTraceContext(null, null);
        }
    }

    @Override
    public int getInterceptorId() {
        return ID;
    }

    @Override
    public String getName() {
        return "com.fenvetra.WebMethodsServerCorrelationInterceptor";
    }
}

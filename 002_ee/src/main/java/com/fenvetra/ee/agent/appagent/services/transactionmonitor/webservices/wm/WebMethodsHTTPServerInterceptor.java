/*
 * Feeds the servlet entry-point machinery with a request held in the handler's first argument.
 * initPayLoad first sets up incoming correlation and trace context from that protocol state. It
 * then fills the BT context's cached payload with the arguments, both reflectors and the HTTP
 * request found through a getter chain. The request and response getters read from the same first
 * argument. The snapshot hook adds the payload's URL and URI to the current transaction's
 * snapshot. The transaction monitor inherited from the servlet base is used both by the
 * correlation setup and by the snapshot step.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContextConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.servlet.ServletInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;

/**
 * Servlet-style entry point of the invoke and message handlers: the protocol state in the first
 * argument is the request, and the correlation and trace headers it carries are taken up.
 */
public class WebMethodsHTTPServerInterceptor extends ServletInterceptor {

    /**
     * Handed to the correlation setup, so its reflection errors are logged under this interceptor.
     */
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.webmethods.WebMethodsHTTPServerInterceptor");
    /**
     * This interceptor's position in the registry's Id enum, returned by getInterceptorId.
     */
    private static final int ID = FastInterceptorClassRegistry.Id.WebMethodsHTTPServerInterceptor.ordinal();

    /**
     * Decides whether incoming trace headers are taken up during correlation setup.
     */
    private final TraceContextConfiguration traceContextConfiguration;
    private final WebMethodsHttpRequestReflector requestReflector;
    private final WebMethodsHttpResponseReflector responseReflector;
    private final WebMethodsUtils webMethodsUtils;

    public WebMethodsHTTPServerInterceptor(ATEPConstructorArgs args, IConfigManager configManager,
                                           TraceContextConfiguration traceContextConfiguration,
                                           WebMethodsHttpRequestReflector requestReflector,
                                           WebMethodsHttpResponseReflector responseReflector, WebMethodsUtils webMethodsUtils) {
        super(args, configManager);
        this.traceContextConfiguration = traceContextConfiguration;
        this.requestReflector = requestReflector;
        this.responseReflector = responseReflector;
        this.webMethodsUtils = webMethodsUtils;
    }

    @Override
    protected IMatchPointPayload initPayLoad(IBTContext btContext, Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId) {
        // With no arguments, or a null first one, there is no protocol state, so null is returned
        // and no correlation is set up.
        if (paramValues.length == 0 || paramValues[0] == null) {
            return null;
        }
        // Runs before the payload is built, on every call that has a protocol state, whether or
        // not a transaction then begins.
        webMethodsUtils.setUpIncomingCorrelation(transactionMonitor, traceContextConfiguration, paramValues[0], logger);
        // The payload instance comes from the BT context's cache and is filled in again here on
        // each call.
        WebMethodsHTTPPayload payload = btContext.getCachedPayloadInstance(WebMethodsHTTPPayload.class);
        payload.initPayload(paramValues, invokedObject, className, requestReflector, responseReflector, getHttpRequest(paramValues, invokedObject));
        return payload;
    }

    @Override
    protected Object getHttpRequest(Object[] paramValues, Object invokedObject) {
        // The constant's getter name, with () appended, is followed as a getter chain on the first
        // argument. paramValues must be non-empty, which initPayLoad checks before calling this.
        return ReflectionUtility.getSimpleGetterChainWithoutLogsRecursive(paramValues[0], WebMethodsConstants.GET_HTTP_REQUEST + "()");
    }

    @Override
    protected Object getHttpResponse(Object invokedObject, Object[] paramValues) {
        // Reads from the same first argument, so callers need a non-empty paramValues.
        return ReflectionUtility.getSimpleGetterChainWithoutLogsRecursive(paramValues[0], WebMethodsConstants.GET_HTTP_RESPONSE + "()");
    }

    @Override
    protected void addDisplayNameForSnapshot(IBTContext btContext, String className, IMatchPointPayload payload) {
        WebMethodsHTTPPayload request = (WebMethodsHTTPPayload) payload;
        // Assumes that a transaction is current and that the payload is a WebMethodsHTTPPayload.
        // The URL and URI are handed to the snapshot, which scrubs them as it adds them.
        transactionMonitor.getCurrentTransaction().getSnapshot().scrubAndAddUriProperty(request.getUrl(), request.getUri());
    }

    @Override
    public int getInterceptorId() {
        return ID;
    }

    @Override
    public String getName() {
        return "com.fenvetra.WebMethodsHTTPServerInterceptor";
    }
}

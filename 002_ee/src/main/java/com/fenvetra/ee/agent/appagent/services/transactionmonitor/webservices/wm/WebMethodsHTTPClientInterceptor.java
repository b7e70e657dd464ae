/*
 * Exit-call interceptor for an outbound webMethods HTTP client, built on
 * AHTTPCorrelationInterceptor. getHostAndPortInfo parses the first argument as a URL to name the
 * destination host. Two propagation hooks reflectively call the client's two-string
 * setRequestHeader: one writes the "singularityheader" value from TxCorrelator, the other writes
 * "traceparent". When API Gateway correlation is switched on in WebMethodsConfiguration, each
 * header value is also handed to WebMethodsUtils. ReflectionExceptions are caught and logged, so
 * they do not propagate out of the hooks.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.TxCorrelator;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation.AHTTPCorrelationInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation.HTTPHost;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation.HttpHostUtil;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.agent.util.scrub.SensitiveDataScrubber;

import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebMethodsHTTPClientInterceptor extends AHTTPCorrelationInterceptor {

    /**
     * The ordinal of this interceptor's entry in the registry enum serves as its numeric id.
     */
    private static final int ID = FastInterceptorClassRegistry.Id.WebMethodsHTTPClientInterceptor.ordinal();

    public static final String DESCRIPTION = "exit.http.WebMethodsHTTPClient";
    public static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.ws.http.WebMethodsHTTPInterceptor");

    /**
     * Parameter types used to look up setRequestHeader(String, String), despite the name.
     */
    private static final Class[] STRING_ARRAY_PARAM = new Class[]{String.class, String.class};

    /**
     * Method name looked up reflectively on the intercepted client object.
     */
    public static final String SET_REQUEST_METHOD = "setRequestHeader";

    private final TxCorrelator correlator;
    private final WebMethodsConfiguration webMethodsConfiguration;
    private final WebMethodsUtils webMethodsUtils;

    @Inject
    public WebMethodsHTTPClientInterceptor(SensitiveDataScrubber sensitiveDataScrubber, TxCorrelator txCorrelator,
                                         WebMethodsConfiguration webMethodsConfiguration, WebMethodsUtils webMethodsUtils) {
        super(sensitiveDataScrubber);
        this.correlator = txCorrelator;
        this.webMethodsConfiguration = webMethodsConfiguration;
        this.webMethodsUtils = webMethodsUtils;
    }

    @Override
    protected HTTPHost getHostAndPortInfo(Object invokedObject, String className, String methodName, Object[] paramValues) {
        // Without a target object no host is reported.
        if (invokedObject == null) {
            return null;
        }

        URL url;
        if (paramValues[0] != null) {
            try {
                url = new URL(paramValues[0].toString());
                return HttpHostUtil.httpHostConstructor(url);
            } catch (MalformedURLException e) {
                // A malformed URL yields no host rather than an exception, and its text is logged
                // only at debug level.
                if (logger.isDebugEnabled()) {
                    logger.debug("Expected a well formed URL but received: " + paramValues[0], e);
                }
                return null;
            }
        } else {
            // A null first argument also ends in a null host, after this info log.
            logger.info("URL String is null");
        }
        return null;
    }

    @Override
    protected void propagateTransactionContext(Object invokedObject, String className, String methodName, Object[] paramValues, Throwable thrownException, Object invocation, ICurrentTransactionContext context, int transformationId) {
        logger.debugParams("Web Methods HTTP correlator - Propogating transaction context {}", context);
        try {
            String transactionHeader = correlator.getCorrelationHeader(context, false);
            // The header goes onto the client before the gateway step, so the header is written
            // even when gateway correlation is off.
            ReflectionUtility.invokeMethod(invokedObject, SET_REQUEST_METHOD, STRING_ARRAY_PARAM, new Object[]{"singularityheader", transactionHeader});

            // This switch is read on each call, so a configuration change applies to the next
            // outbound request.
            if (webMethodsConfiguration.isEnableWebMethodsAPIGatewayCorrelation()) {
                webMethodsUtils.setUpApiGatewayCorrelation(invokedObject, transactionHeader, logger);
            }

            logger.debugParams("Web Methods HTTP correlator - Added HTTP Header for transaction name [{}]", transactionHeader);
        } catch (ReflectionException e) {
            // Only exceptions not flagged as cached are logged; in both cases the exception is
            // swallowed and the intercepted call continues.
            if (!e.isCached())
                logger.error("Error adding HTTP header ", e);
        }
    }

    @Override
    protected void propagateTraceContext(Object invokedObject, Object[] paramValues, Throwable thrownException, Object returnValue, TraceContext traceContext) {
        try {
            String headerValue;
            headerValue = traceContext.getTraceparent();

            // With no traceparent, neither the header nor the gateway setup happens.
            if (headerValue == null) {
                return;
            }

            ReflectionUtility.invokeMethod(invokedObject, SET_REQUEST_METHOD, STRING_ARRAY_PARAM, new Object[]{"traceparent", headerValue});

            if (webMethodsConfiguration.isEnableWebMethodsAPIGatewayCorrelation()) {
                // The gateway receives the traceparent value here, whereas the transaction-context
                // hook passes the correlation header.
                webMethodsUtils.setUpApiGatewayCorrelation(invokedObject, headerValue, logger);
            }

        } catch (ReflectionException e) {
            if (!e.isCached()) {
                logger.error("Error adding http header", e);
            }
        }
    }

    @Override
    protected boolean isResponseTimeAndErrorReporter() {
        // Returning true marks this interceptor as one that reports response time and errors.
        return true;
    }

    @Override
    public String getName() {
        // The name returned here differs from DESCRIPTION, which is used as the description.
        return "com.fenvetra.WebMethodsHTTPCorrelationInterceptor";
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public int getInterceptorId() {
        return ID;
    }
}

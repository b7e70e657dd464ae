/*
 * Entry-point interceptor for webMethods HTTP dispatch, extending ServletInterceptor. On method
 * begin it takes the dispatch object's HTTP state through WebMethodsUtils and reads its header
 * map. From that map it sets up trace context from traceparent and tracestate when propagation is
 * enabled, and correlation from singularityheader. It then merges the correlation flag into the
 * state returned by the servlet base. Payload and snapshot data come from a cached
 * WebMethodsHTTPPayload filled from the same state, and request and response objects are reached
 * through getter chains starting at the gState field. Both hooks return early while the HTTP
 * dispatch entry point switch is off.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.services.snapshot.Snapshot;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContextConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.servlet.ServletInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.agent.util.transactionmonitor.InterceptorStateUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebMethodsHTTPDispatchInterceptor extends ServletInterceptor {

    private final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.webmethods.WebMethodsHTTPDispatchInterceptor");
    /**
     * Builds the chain "gState.getRequest()": read the gState field, then call getRequest() on it;
     * the response chain below ends in getResponse().
     */
    private static final String HTTP_REQUEST_GETTER_CHAIN = WebMethodsConstants.HTTP_STATE_FIELD + "." + WebMethodsConstants.GET_HTTP_REQUEST + "()";
    private static final String HTTP_RESPONSE_GETTER_CHAIN = WebMethodsConstants.HTTP_STATE_FIELD + "." + WebMethodsConstants.GET_HTTP_RESPONSE + "()";

    private static final int ID = FastInterceptorClassRegistry.Id.WmMethodHTTPDispatchInterceptor.ordinal();

    private final ITransactionMonitor txMonitor;
    private final TraceContextConfiguration traceContextConfiguration;
    private final WebMethodsHttpRequestReflector requestReflector;
    private final WebMethodsHttpResponseReflector responseReflector;
    private final WebMethodsUtils reflectorUtils;
    private final WebMethodsConfiguration webMethodsConfiguration;
    /**
     * Static, so shared by every instance; it is set to true after a reflection failure and never
     * reset here, so later dispatches skip header reading but still start the servlet transaction.
     */
    private static boolean toSkipHeader = false;

    @Inject
    public WebMethodsHTTPDispatchInterceptor(ATEPConstructorArgs args, IConfigManager configManager,
                                             TraceContextConfiguration traceContextConfiguration,
                                             WebMethodsHttpRequestReflector requestReflector, WebMethodsHttpResponseReflector responseReflector,
                                             WebMethodsUtils reflectorUtils, WebMethodsConfiguration webMethodsConfiguration){
        super(args, configManager);

        txMonitor = args.getTransactionMonitor();
        this.traceContextConfiguration = traceContextConfiguration;
        this.requestReflector = requestReflector;
        this.responseReflector = responseReflector;
        this.reflectorUtils = reflectorUtils;
        this.webMethodsConfiguration = webMethodsConfiguration;
    }


    @Override
    public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId) {

        // A null begin state is returned, and the end hook checks the same switch so the base end
        // is skipped as well.
        if (!webMethodsConfiguration.isEnableWebMethodsHTTPDispatchEntryPoint()) {
            return null;
        }
        String headerValue;
        // Stays false unless a singularityheader is present and setUpCorrelation returns true.
        boolean ownsCrc = false;

        if (!toSkipHeader) {
            try {
                Object httpState = reflectorUtils.getStateFromDispatch(invokedObject);
                // A null map skips all header handling, but the base begin below still runs.
                Map<String, String> map = WebMethodsUtils.getMapFromServlet(httpState, logger);

                if (map != null) {
                    // tracestate may be absent, in which case null is passed along with the
                    // traceparent value.
                    if (traceContextConfiguration.isPropagationEnabled()) {
                        String traceParentKey = "traceparent";
                        headerValue = map.get(traceParentKey);

                        if (headerValue != null) {
                            String traceStateValue = map.get("tracestate");
                            txMonitor.setUpTraceContext(headerValue, traceStateValue);
                        }
                    }

                    String singularityHeaderKey = "singularityheader";
                    headerValue = map.get(singularityHeaderKey);
                    if (headerValue != null) {
                        // The return value records whether this call set up the correlation, and
                        // it is carried into the merged state.
                        ownsCrc = txMonitor.setUpCorrelation(headerValue);
                    }
                    logger.debugParams("Picked up correlation header {}", headerValue);
                }
            } catch (ReflectionException e) {
                if (!e.isCached()) {
                    logger.error("Reflection Error trying to retrieve WebMethods HTTP Header", e);
                }
                // One reflection failure disables header reading for all later calls on every
                // instance.
                toSkipHeader = true;
            }
        }

        // The base servlet begin always runs once the switch is on; InterceptorStateUtils combines
        // its state with ownsCrc into the single object returned.
        return InterceptorStateUtils.mergeStatus(super.onMethodBeginTracked(invokedObject, className, methodName, paramValues, transformationId), ownsCrc);
    }

    @Override
    public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName, Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId) {
        // Leaving before the base end keeps begin and end consistent when the entry point is off.
        if (!webMethodsConfiguration.isEnableWebMethodsHTTPDispatchEntryPoint()) {
            return;
        }
        super.onMethodEndTracked(state, invokedObject, className, methodName, paramValues, thrownException, returnValue, transformationId);
    }

    @Override
    protected IMatchPointPayload initPayLoad(IBTContext btContext, Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId) {
        // Without a dispatch object no payload is built, and null is returned.
        if (invokedObject == null) {
            return null;
        }

        try {
            Object httpState = reflectorUtils.getStateFromDispatch(invokedObject);
            // The payload instance is reused from the BT context, so initPayload must overwrite
            // every value left over from a previous use.
            WebMethodsHTTPPayload payload = btContext.getCachedPayloadInstance(WebMethodsHTTPPayload.class);
            // The request is resolved through the gState getter chain; the paramValues argument is
            // not used by that lookup.
            payload.initPayload(httpState, invokedObject, className, requestReflector, responseReflector, getHttpRequest(paramValues, invokedObject));
            return payload;
        } catch (ReflectionException e) {
            if (!e.isCached()) {
                logger.error("Reflection Error trying to retrieve WebMethods HTTP payload from wmHttpDispatch", e);
            }
            // A reflection failure yields a null payload instead of an exception.
            return null;
        }
    }

    @Override
    protected Object getHttpRequest(Object[] paramValues, Object invokedObject) {
        // Walks gState and then getRequest() on the dispatch object, without raising or logging on
        // failure.
        return ReflectionUtility.getSimpleGetterChainWithoutExceptionAndLogsRecursive(invokedObject, HTTP_REQUEST_GETTER_CHAIN);
    }

    @Override
    protected Object getHttpResponse(Object invokedObject, Object[] paramValues) {
        // Same walk, ending in getResponse().
        return ReflectionUtility.getSimpleGetterChainWithoutLogsRecursive(invokedObject, HTTP_RESPONSE_GETTER_CHAIN);
    }

    @Override
    protected void addDisplayNameForSnapshot(IBTContext btContext, String className, IMatchPointPayload payload) {
        // The cast relies on the payload having been built by initPayLoad above.
        WebMethodsHTTPPayload servletRequest = (WebMethodsHTTPPayload) payload;
        Snapshot snapshot = txMonitor.getCurrentTransaction().getSnapshot();
        // The payload's URL and URI are scrubbed and added as the snapshot's URI property.
        snapshot.scrubAndAddUriProperty(servletRequest.getUrl(), servletRequest.getUri());
    }

    @Override
    public int getInterceptorId() {
        return ID;
    }

    @Override
    public String getName() {
        return "com.fenvetra.WebMethodsHTTPDispatchInterceptor";
    }

    @Override
    public String getDescription() {
        return "entry.WebMethods HTTP Dispatch";
    }

    @Override
    public String getLoggerName() {
        return "com.fenvetra.tm.WebMethodsHTTPDispatchInterceptor";
    }
}

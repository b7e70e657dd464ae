package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContextConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the server's HTTP state by reflection: its headers, the state of a dispatch, and the
 * correlation an incoming request carries; writes the gateway's correlation cookie.
 */
@Singleton
public class WebMethodsUtils {

    private static final Class<?>[] STRING_PARAM = new Class<?>[]{String.class};
    private static final Class<?>[] STRING_STRING_PARAMS = new Class<?>[]{String.class, String.class};

    @Inject
    public WebMethodsUtils() {
    }

    /**
     * The request headers of the HTTP state, names in lower case; null when the state has none.
     */
    public static Map<String, String> getMapFromServlet(Object httpState, IADLogger logger) throws ReflectionException {
        Object list = ReflectionUtility.getSimpleGetterChainWithoutLogsRecursive(httpState,
                WebMethodsConstants.HEADER_LIST_GETTER_CHAIN);
        if (!(list instanceof List)) {
            logger.debug("No header list in the HTTP state");
            return null;
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (Object field : (List<?>) list) {
            headers.put(String.valueOf(ReflectionUtility.getField(field, WebMethodsConstants.KEY, true)).toLowerCase(Locale.ROOT),
                    (String) ReflectionUtility.getField(field, WebMethodsConstants.VALUE, true));
        }
        return headers;
    }

    /** The HTTP state a dispatch serves. */
    public Object getStateFromDispatch(Object httpDispatch) throws ReflectionException {
        return ReflectionUtility.getField(httpDispatch, WebMethodsConstants.HTTP_STATE_FIELD, true);
    }

    /**
     * Sets up, for the next transaction of the thread, the correlation header and the trace
     * context (when it is taken up) that the request of the HTTP state carries; whether the
     * correlation was set up.
     */
    public boolean setUpIncomingCorrelation(ITransactionMonitor txMonitor, TraceContextConfiguration traceContextConfiguration,
            Object httpState, IADLogger logger) {
        try {
            Map<String, String> headers = getMapFromServlet(httpState, logger);
            if (headers == null) {
                return false;
            }
            if (traceContextConfiguration.isPropagationEnabled() && headers.get("traceparent") != null) {
                txMonitor.setUpTraceContext(headers.get("traceparent"), headers.get("tracestate"));
            }
            logger.debugParams("Picked up correlation header {}", headers.get("singularityheader"));
            return txMonitor.setUpCorrelation(headers.get("singularityheader"));
        } catch (ReflectionException e) {
            if (!e.isCached()) {
                logger.error("Reflection Error trying to retrieve WebMethods HTTP Header", e);
            }
            return false;
        }
    }

    /**
     * Adds the header value to the request's Cookie header as the ADRUM cookie, which an API
     * gateway hands on to the service it calls.
     */
    public void setUpApiGatewayCorrelation(Object httpContext, String headerValue, IADLogger logger) {
        try {
            Object header = ReflectionUtility.invokeSimpleGetter(httpContext, WebMethodsConstants.GET_HEADERS);
            String cookies = (String) ReflectionUtility.invokeMethod(header, WebMethodsConstants.GET_FIELD, STRING_PARAM,
                    new Object[]{WebMethodsConstants.COOKIE});
            String cookie = WebMethodsConstants.ADRUM + "=" + headerValue;
            ReflectionUtility.invokeMethod(header, WebMethodsConstants.ADD_FIELD, STRING_STRING_PARAMS,
                    new Object[]{WebMethodsConstants.COOKIE, cookies == null ? cookie : cookies + "; " + cookie});
        } catch (ReflectionException e) {
            if (!e.isCached()) {
                logger.debug("Could not set up the API gateway correlation", e);
            }
        }
    }
}

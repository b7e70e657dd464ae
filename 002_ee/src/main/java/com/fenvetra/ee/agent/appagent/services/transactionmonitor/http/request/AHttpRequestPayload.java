/*
 * Holds the server's request object and the reflector that reads it, both set by init and cleared
 * by reset. Subclasses answer the abstract readers for the request's method, URI, URL, host, port,
 * headers, cookies, session and parameters, and may fall back on parsing the query string here.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.request;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.BasicMatchPointPayload;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP request an entry point matched, read through the server's request reflector.
 */
public abstract class AHttpRequestPayload extends BasicMatchPointPayload {

    protected Object requestObject;
    protected RequestReflector requestReflector;

    /** Matches the request; the response reflector is the server's, for the interceptors that read responses. */
    protected void init(Object requestObject, Object invokedObject, String className, RequestReflector requestReflector,
            Object responseReflector) {
        init(invokedObject, className, null, null);
        this.requestObject = requestObject;
        this.requestReflector = requestReflector;
    }

    @Override
    public void reset() {
        super.reset();
        requestObject = null;
        requestReflector = null;
    }

    public abstract String getSimpleClassName();

    public abstract String getHttpMethod();

    public abstract String getUri();

    public abstract String getUrl();

    public abstract String getHost();

    public abstract int getPort();

    public abstract String getHeader(String name);

    public abstract List<String> getHeaderNames();

    public abstract List<RequestCookie> getCookies();

    public abstract String getCookieValue(String cookieName);

    public abstract String getSessionObject(String key);

    public abstract String getQueryString();

    public abstract String[] getParameterValues(String parameterName);

    /** The decoded values of the parameter in the query string; null when it has none. */
    protected String[] getParameterValuesFromQueryString(String parameterName) {
        String queryString = getQueryString();
        if (queryString == null) {
            return null;
        }
        List<String> values = new ArrayList<String>();
        // Splits on '&', and decodes each name before comparing it, so "a%20b=1" or "a+b=1"
        // matches the parameter "a b"; a pair without '=' counts as the name with an empty value.
        for (String pair : queryString.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            if (URLDecoder.decode(name, StandardCharsets.UTF_8).equals(parameterName)) {
                // Only the text after the first '=' is decoded as the value, so "x=1=2" gives
                // "1=2". Repeated names collect in order, so "x=1&y=2&x=3" gives [1, 3] for x. A
                // malformed escape such as "%zz" makes decode throw IllegalArgumentException to
                // the caller.
                values.add(equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        // No match gives null, the same as a request without a query string.
        return values.isEmpty() ? null : values.toArray(new String[0]);
    }
}

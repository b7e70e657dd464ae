/*
 * Adapts the server's request object to the generic RequestReflector by reflection. getURI calls
 * the request-URL getter. getCookies reads the Cookie field through the request's getField method
 * and hands the string to the inherited parseCookies. Both return null for a null request or on a
 * reflection failure.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.request.RequestCookie;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.request.RequestReflector;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the server's HTTP request: its URL with the query string, and its cookies.
 */
@Singleton
public class WebMethodsHttpRequestReflector extends RequestReflector {

    /**
     * Public no-argument constructor for the injector; the reflector keeps no state of its own.
     */
    @Inject
    public WebMethodsHttpRequestReflector() {
    }

    @Override
    public String getURI(Object request) {
        try {
            // The getter's result is cast to String.
            return request == null ? null : (String) ReflectionUtility.invokeSimpleGetter(request, WebMethodsConstants.GET_REQUEST_URL);
        } catch (ReflectionException e) {
            return null;
        }
    }

    @Override
    public List<RequestCookie> getCookies(Object request) {
        try {
            // getField is invoked with the Cookie name as its one String argument.
            return request == null ? null : parseCookies((String) ReflectionUtility.invokeMethod(request,
                    WebMethodsConstants.GET_FIELD, new Class<?>[]{String.class}, new Object[]{WebMethodsConstants.COOKIE}));
        } catch (ReflectionException e) {
            return null;
        }
    }
}

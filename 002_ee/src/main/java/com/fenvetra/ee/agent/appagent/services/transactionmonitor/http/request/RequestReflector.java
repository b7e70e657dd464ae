package com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an HTTP server's request objects; a server's reflector reads the members of its own
 * request class.
 */
public class RequestReflector {

    private static final RequestReflector INSTANCE = new RequestReflector();

    public static RequestReflector getInstance() {
        return INSTANCE;
    }

    public String getSimpleClassName(Object invokedObject) {
        return invokedObject.getClass().getSimpleName();
    }

    public String getClassName(Object invokedObject) {
        return invokedObject.getClass().getName();
    }

    /** The request's URI with its query string; null when unknown. */
    public String getURI(Object request) {
        return null;
    }

    /** The request's cookies; null when unknown. */
    public List<RequestCookie> getCookies(Object request) {
        return null;
    }

    /** The cookies of a Cookie header: name=value pairs separated by ';'. */
    protected static List<RequestCookie> parseCookies(String cookieHeader) {
        List<RequestCookie> cookies = new ArrayList<RequestCookie>();
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";")) {
                int equals = cookie.indexOf('=');
                if (equals > 0) {
                    cookies.add(new RequestCookie(cookie.substring(0, equals).trim(), cookie.substring(equals + 1).trim()));
                }
            }
        }
        return cookies;
    }
}

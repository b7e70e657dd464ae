package com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.request;

/**
 * A cookie a request carries.
 */
public class RequestCookie {

    private final String name;
    private final String value;

    public RequestCookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

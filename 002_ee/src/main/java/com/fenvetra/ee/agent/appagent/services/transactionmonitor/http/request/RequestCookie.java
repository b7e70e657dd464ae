/*
 * A request cookie's name and value, held as a NameValuePair built from both.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.request;

import com.fenvetra.ee.controller.api.dto.NameValuePair;

/**
 * A cookie a request carries.
 */
public class RequestCookie extends NameValuePair {

    public RequestCookie(String name, String value) {
        super(name, value);
    }
}

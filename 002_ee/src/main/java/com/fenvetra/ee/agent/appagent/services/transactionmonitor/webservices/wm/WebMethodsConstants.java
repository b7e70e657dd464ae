/*
 * Names used when reflecting over webMethods objects: method names, field names and dotted getter
 * chains.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

public class WebMethodsConstants {
    public static final String COOKIE = "Cookie";
    public static final String ADRUM = "ADRUM";

    public static final String GET_HTTP_REQUEST = "getRequest";
    public static final String GET_HTTP_RESPONSE = "getResponse";
    public static final String GET_REQUEST_URL = "getRequestUrl";
    public static final String GET_HEADERS = "getHeader";
    public static final String ADD_FIELD = "addField";
    public static final String GET_FIELD = "getFieldValue";

    /**
     * Key and value names used for attribute entries.
     */
    public static final String KEY = "attr";
    public static final String VALUE = "val";

    /*** Getter Chains ***/
    public static final String HEADER_LIST_GETTER_CHAIN = "getHeader.attrs.list";
    /**
     * Getter chains are dotted paths in which each segment is applied to the result of the
     * previous one.
     */
    public static final String ERROR_CODE_GETTER_CHAIN = "gResponse.response.stat";

    /*** Field Names ***/
    public static final String HTTP_STATE_FIELD = "gState";
}

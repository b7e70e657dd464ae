/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.app.b2b.server;

import com.wm.net.HttpHeader;

import java.util.HashMap;
import java.util.Map;

/** The state of one HTTP request the server handles: the request, its header and the response status. */
public class ProtocolState {

    private final String hostAndPort;
    private final HttpHeader header;
    private final Map<String, Object> properties = new HashMap<String, Object>();
    final Response gResponse = new Response();

    static final class Response {
        final Status response = new Status();
    }

    static final class Status {
        int stat = 200;
    }

    /** A request of the method to the URL (path and query) on the server at http://host:port. */
    public ProtocolState(String method, String requestUrl, String hostAndPort) {
        this.hostAndPort = hostAndPort;
        this.header = new HttpHeader(requestUrl);
        Map<String, Object> http = new HashMap<String, Object>();
        Map<String, Object> transport = new HashMap<String, Object>();
        http.put("method", method);
        transport.put("http", http);
        properties.put("transport", transport);
    }

    public HttpHeader getHeader() {
        return header;
    }

    public HttpHeader getRequest() {
        return header;
    }

    public Response getResponse() {
        return gResponse;
    }

    public String getHttpRequestUrl() {
        return header.getRequestUrl();
    }

    public String getHostAndPortInfo() {
        return hostAndPort;
    }

    /** The request's properties: "transport", then "http", then "method" holds the HTTP method. */
    public Map<String, Object> gProp() {
        return properties;
    }

    public int getResponseStatus() {
        return gResponse.response.stat;
    }

    public void setResponseStatus(int status) {
        gResponse.response.stat = status;
    }
}

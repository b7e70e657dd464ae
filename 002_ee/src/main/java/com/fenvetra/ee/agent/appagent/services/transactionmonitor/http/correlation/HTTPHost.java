package com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation;

/**
 * The server an HTTP call goes to, and the URL it calls.
 */
public class HTTPHost {

    private final String host;
    private final int port;
    private final String url;

    public HTTPHost(String host, int port, String url) {
        this.host = host;
        this.port = port;
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUrl() {
        return url;
    }
}

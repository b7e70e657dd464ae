package com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation;

import java.net.URL;

/**
 * Builds HTTP hosts.
 */
public final class HttpHostUtil {

    private HttpHostUtil() {
    }

    /** The host of the URL, with the protocol's default port when the URL names none. */
    public static HTTPHost httpHostConstructor(URL url) {
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        return new HTTPHost(url.getHost(), port, url.toString());
    }
}

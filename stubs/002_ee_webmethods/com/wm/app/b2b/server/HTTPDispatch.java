/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Dispatches one HTTP request to its handler: "/invoke/<service>" to the invoke handler,
 * "/soap/<service>" to the SOAP handler; any other path is answered 404.
 */
public class HTTPDispatch {

    private final ProtocolState gState;
    private final Map<String, Consumer<ProtocolState>> services;

    public HTTPDispatch(ProtocolState state, Map<String, Consumer<ProtocolState>> services) {
        this.gState = state;
        this.services = services;
    }

    public void handleRequest(boolean keepAlive) {
        String path = gState.getHttpRequestUrl().split("\\?")[0];
        if (path.startsWith("/invoke/")) {
            new HTTPInvokeHandler(services)._process(gState, new ContentHandler(),
                    NSName.create(path.substring("/invoke/".length())));
        } else if (path.startsWith("/soap/")) {
            new HTTPSOAPHandler(services).process(gState);
        } else {
            gState.setResponseStatus(404);
        }
    }
}

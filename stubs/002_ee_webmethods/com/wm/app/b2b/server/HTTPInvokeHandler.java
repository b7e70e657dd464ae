/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;

import java.util.Map;
import java.util.function.Consumer;

/** Invokes the service a request names; a service it does not have is answered 404. */
public class HTTPInvokeHandler {

    private final Map<String, Consumer<ProtocolState>> services;

    public HTTPInvokeHandler(Map<String, Consumer<ProtocolState>> services) {
        this.services = services;
    }

    public void _process(ProtocolState state, ContentHandler contentHandler, NSName service) {
        Consumer<ProtocolState> implementation = services.get(service.getServiceName());
        if (implementation == null) {
            state.setResponseStatus(404);
        } else {
            implementation.accept(state);
        }
    }
}

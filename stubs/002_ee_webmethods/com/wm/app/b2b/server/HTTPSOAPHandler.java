/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;

import java.util.Map;
import java.util.function.Consumer;

/** Handles a SOAP request "/soap/<service>" by invoking the service. */
public class HTTPSOAPHandler {

    private final Map<String, Consumer<ProtocolState>> services;

    public HTTPSOAPHandler(Map<String, Consumer<ProtocolState>> services) {
        this.services = services;
    }

    public void process(ProtocolState state) {
        String service = state.getHttpRequestUrl().substring("/soap/".length());
        new HTTPInvokeHandler(services)._process(state, new ContentHandler(), NSName.create(service));
    }
}

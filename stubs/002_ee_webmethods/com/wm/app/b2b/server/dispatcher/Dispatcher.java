/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.app.b2b.server.dispatcher;

import com.wm.app.b2b.server.dispatcher.comms.BrokerTransport;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;

/** Publishes documents of a document type through its transport. */
public class Dispatcher {

    private final BrokerTransport transport;

    public Dispatcher(BrokerTransport transport) {
        this.transport = transport;
    }

    public BrokerTransport getTransport() {
        return transport;
    }

    public void publish(NSName documentType, String destination, IData document, String activation, boolean local,
            boolean guaranteed) {
        transport.publish(new DispatcherMessage[] {new DispatcherMessage(documentType.toString(), document)});
    }
}

/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.app.b2b.server.dispatcher.um.producer;

import com.wm.app.b2b.server.dispatcher.DispatcherMessage;
import com.wm.app.b2b.server.dispatcher.comms.BrokerTransport;
import com.wm.app.b2b.server.dispatcher.wmmessaging.UMConnectionAlias;
import com.wm.data.IData;

/** Sends documents to a destination of a messaging realm, here the transport's queue. */
public class Producer {

    private final BrokerTransport realm;

    public Producer(BrokerTransport realm) {
        this.realm = realm;
    }

    public void send(UMConnectionAlias alias, String destination, boolean transacted, int priority, IData document,
            String documentType, String activation, String correlationId, String replyTo, boolean local,
            boolean guaranteed) {
        realm.publish(new DispatcherMessage[] {new DispatcherMessage(destination, document)});
    }
}

/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.app.b2b.server.dispatcher.trigger;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.msg.IMessage;

import java.util.function.Consumer;

/** Invokes its service with the document of each message it processes. */
public class Trigger {

    private final NSName service;
    private final Consumer<IData> serviceImplementation;

    public Trigger(NSName service, Consumer<IData> serviceImplementation) {
        this.service = service;
        this.serviceImplementation = serviceImplementation;
    }

    public void processMessage(IMessage message) {
        invokeService(service, message.getData());
    }

    public void invokeService(NSName service, IData pipeline) {
        serviceImplementation.accept(pipeline);
    }
}

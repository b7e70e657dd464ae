/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.app.b2b.server.dispatcher;

import com.wm.data.IData;
import com.wm.msg.IMessage;

/** A document published to a destination. */
public class DispatcherMessage implements IMessage {

    private final String destinationId;
    private final IData data;

    public DispatcherMessage(String destinationId, IData data) {
        this.destinationId = destinationId;
        this.data = data;
    }

    public IData getData() {
        return data;
    }

    public String getDestinationId() {
        return destinationId;
    }
}

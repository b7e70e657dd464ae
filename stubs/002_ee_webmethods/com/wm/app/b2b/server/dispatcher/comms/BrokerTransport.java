/*
 * Stand-in for the webMethods Integration Server class of this name, which cannot be had here:
 * only the members the agent's rules match and its interceptors read, doing their plain work.
 */
package com.wm.app.b2b.server.dispatcher.comms;

import com.wm.app.b2b.server.dispatcher.DispatcherMessage;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The transport to a broker, here the broker itself: published messages wait in its queue. */
public class BrokerTransport {

    private final String brokerHost;
    private final String brokerName;
    private final Queue<DispatcherMessage> queue = new ConcurrentLinkedQueue<DispatcherMessage>();

    public BrokerTransport(String brokerHost, String brokerName) {
        this.brokerHost = brokerHost;
        this.brokerName = brokerName;
    }

    public String getBrokerHost() {
        return brokerHost;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public void publish(DispatcherMessage[] messages) {
        for (DispatcherMessage message : messages) {
            queue.add(message);
        }
    }

    /** The oldest message waiting; null when none is. */
    public DispatcherMessage poll() {
        return queue.poll();
    }
}

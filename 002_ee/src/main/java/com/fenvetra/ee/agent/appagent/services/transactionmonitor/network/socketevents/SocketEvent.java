/*
 * Holds one connection event as six values fixed at construction, whose only use here is a
 * one-line text form.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.network.socketevents;

/**
 * An event of a connection: its type, both ends and the class it was seen in.
 */
public class SocketEvent {

    private final String eventType;
    private final String localHost;
    private final int localPort;
    private final String remoteHost;
    private final int remotePort;
    private final String classNameSource;

    public SocketEvent(String eventType, String localHost, int localPort, String remoteHost, int remotePort,
            String classNameSource) {
        this.eventType = eventType;
        this.localHost = localHost;
        this.localPort = localPort;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.classNameSource = classNameSource;
    }

    @Override
    public String toString() {
        // Example: "OPEN", "h1", 4000, "h2", 80, "C" prints "OPEN h1:4000 -> h2:80 in C". Null
        // strings print as "null".
        return eventType + " " + localHost + ":" + localPort + " -> " + remoteHost + ":" + remotePort + " in " + classNameSource;
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.network;

import java.net.Socket;

/**
 * A socket the agent found in an application's object.
 */
public class SocketWrapper {

    private final Socket socket;

    public SocketWrapper(Socket socket) {
        this.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }
}

package com.fenvetra.ee.agent.resolver;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class EphemeralNodeNameResolverHelper {

    private EphemeralNodeNameResolverHelper() {
    }

    /**
     * A node name for this process alone: the host name and the process id.
     */
    public static String generateEphemeralNodeName() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            host = "localhost";
        }
        return host + "-" + ProcessHandle.current().pid();
    }
}

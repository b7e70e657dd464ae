package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.micronaut;

/**
 * Whether the application serves HTTP with Micronaut: its Netty HTTP server class loads through
 * the class loader of the thread that reads the first request. The answer is kept.
 */
public class MicronautFrameworkIdentifier {

    private static final String MICRONAUT_NETTY_HTTP_SERVER = "io.micronaut.http.server.netty.NettyHttpServer";

    private volatile Boolean micronautFrameworkBeingUsed;

    public boolean isMicronautFrameworkBeingUsed() {
        Boolean used = micronautFrameworkBeingUsed;
        if (used == null) {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            try {
                Class.forName(MICRONAUT_NETTY_HTTP_SERVER, false, classLoader != null ? classLoader : ClassLoader.getSystemClassLoader());
                used = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                used = Boolean.FALSE;
            }
            micronautFrameworkBeingUsed = used;
        }
        return used;
    }
}

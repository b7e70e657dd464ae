/*
 * Starts the agent and a plain Netty HTTP server with no Micronaut HTTP server on the class path,
 * sends it one request and checks that the number of reported transactions stays the same. The
 * server is closed in a finally block so its channel is released even if an assertion fails.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.micronaut;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvetra.ee.agent.appagent.kernel.ControllerChannelStandIn;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.TestAgent;
import io.netty.channel.Channel;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import org.junit.jupiter.api.Test;
import nettyapp.PlainNettyServer;

/**
 * Runs in its own JVM, without Micronaut's HTTP server on the class path.
 */
class PlainNettyWithoutMicronautTest {

    @Test
    void requestToAPlainNettyServerIsNoTransaction() throws Exception {
        TestAgent.start();
        // The port actually bound is read back from the channel's local address.
        Channel server = PlainNettyServer.start(0);
        try {
            int before = channel().getReportedTransactions().size();
            URL url = new URL("http://localhost:" + ((InetSocketAddress) server.localAddress()).getPort() + "/plain/1");
            assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
            // No count change is expected, so there is nothing to poll for; a fixed 200 ms wait
            // gives a late report time to show up.
            Thread.sleep(200);

            assertEquals(before, channel().getReportedTransactions().size());
        } finally {
            // sync blocks until the channel has closed.
            server.close().sync();
        }
    }

    private static ControllerChannelStandIn channel() {
        return (ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel();
    }
}

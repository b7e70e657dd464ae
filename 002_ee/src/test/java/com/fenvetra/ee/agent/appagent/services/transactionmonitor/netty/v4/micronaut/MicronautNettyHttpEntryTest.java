/*
 * Starts the agent and a Micronaut app, sends it HTTP requests and reads back the transactions the
 * agent reports to the configuration channel. The test sends one request without a correlation
 * header and one with it, then checks the name, the continuing flag and the trace id of each
 * reported transaction. The request helper records how many transactions were reported before its
 * call and polls until exactly one more appears, so each call must finish before the next one
 * starts.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.micronaut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.kernel.ControllerChannelStandIn;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.TestAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import io.micronaut.runtime.server.EmbeddedServer;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import org.junit.jupiter.api.Test;
import micronautapp.ShopApp;

/**
 * The Micronaut app's requests, with the agent attached.
 */
class MicronautNettyHttpEntryTest {

    @Test
    void eachRequestIsATransactionContinuingTheCallersWhenItCarriesTheHeader() throws Exception {
        TestAgent.start();
        // try-with-resources closes the embedded server even when an assertion fails.
        try (EmbeddedServer server = ShopApp.start(-1)) {
            ICurrentTransactionContext plain = request(server, "/orders/7", null);
            // The header's fields are separated by '*'; its btname value is expected to become the
            // transaction name in place of the path.
            ICurrentTransactionContext continuing = request(server, "/orders/8",
                    "btname=checkout*guid=g-up*traceid=0123456789abcdef0123456789abcdef*exitguid=3");

            // Without a header the transaction is named after its request path.
            assertEquals("/orders/7", plain.getTransactionName());
            assertFalse(plain.isContinuingTransaction());
            assertEquals("checkout", continuing.getTransactionName());
            assertTrue(continuing.isContinuingTransaction());
            assertEquals("0123456789abcdef0123456789abcdef", continuing.getTraceContext().getTraceId());
        }
    }

    /** The transaction the request reported. */
    static ICurrentTransactionContext request(EmbeddedServer server, String path, String correlationHeader)
            throws IOException, InterruptedException {
        // The list's size before the request is the baseline that the polling loop and the final
        // count compare against.
        List<ICurrentTransactionContext> reported = channel().getReportedTransactions();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getURL() + path).openConnection();
        if (correlationHeader != null) {
            connection.setRequestProperty("singularityheader", correlationHeader);
        }
        // getResponseCode sends the request and blocks until the status line arrives.
        assertEquals(200, connection.getResponseCode());
        // The report can come after the response reaches the client, so this polls up to 100 times
        // at 50 ms, about 5 seconds, for the count to grow.
        for (int wait = 0; wait < 100 && channel().getReportedTransactions().size() == reported.size(); wait++) {
            Thread.sleep(50);
        }
        List<ICurrentTransactionContext> now = channel().getReportedTransactions();
        // Exactly one new transaction must appear; none or two both fail here.
        assertEquals(reported.size() + 1, now.size());
        return now.get(now.size() - 1);
    }

    /**
     * The cast relies on the injector's configuration channel being a ControllerChannelStandIn,
     * which keeps the transactions reported to it.
     */
    private static ControllerChannelStandIn channel() {
        return (ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel();
    }
}

/*
 * Drives webMethods HTTPDispatch with ProtocolState requests while the agent is attached, and runs
 * a local JDK HttpServer as the backend that service code calls. The dispatch helper builds a GET
 * request, optionally adds the correlation header, runs it through HTTPDispatch with a map from
 * service name to the code that service runs, and returns the newly reported transaction or null.
 * The backend's handler stores the headers of the last call it received so tests can check what
 * the exit call propagated. The agent and backend are started once for all tests and the backend
 * is stopped after them.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.kernel.ConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.ControllerChannelStandIn;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.TestAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.HTTPDispatch;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.net.HttpContext;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * HTTP requests the stand-in server dispatches, and the HTTP calls its services make, with the
 * agent attached.
 */
class WebMethodsHttpTest {

    /**
     * Shared by every test in the class; started in the BeforeAll method and stopped in the
     * AfterAll method.
     */
    private static HttpServer backend;
    /**
     * Written on the HttpServer's handler thread and read on the test thread, hence volatile; it
     * holds only the latest call's headers.
     */
    private static volatile Headers received;

    @BeforeAll
    static void startAgentAndBackend() throws IOException {
        TestAgent.start();
        // Port 0 binds any free port, read back through getAddress; a backlog of 0 leaves the
        // system default.
        backend = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        backend.createContext("/", exchange -> {
            received = exchange.getRequestHeaders();
            // Status 204 with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        backend.start();
    }

    @AfterAll
    static void stopBackend() {
        backend.stop(0);
    }

    @Test
    void dispatchedRequestContinuesTheCallersTransaction() {
        // The map supplies the service that /invoke/shop:order runs; here it does nothing.
        ICurrentTransactionContext order = dispatch("/invoke/shop:order",
                "btname=checkout*guid=g-up*traceid=0123456789abcdef0123456789abcdef*exitguid=7", Map.of("shop:order", state -> { }));

        // The transaction is named from the header's btname, not from the path.
        assertEquals("checkout", order.getTransactionName());
        assertTrue(order.isContinuingTransaction());
        assertEquals("0123456789abcdef0123456789abcdef", order.getTraceContext().getTraceId());
    }

    @Test
    void requestWithoutHeadersOriginatesATransactionWhoseHttpCallCarriesItsHeaders() {
        String url = "http://localhost:" + backend.getAddress().getPort() + "/inventory";
        // The service makes an HTTP GET to the backend while the request is being dispatched, so
        // the call should be recorded as an exit of this transaction.
        ICurrentTransactionContext order = dispatch("/invoke/shop:order", null, Map.of("shop:order", state -> {
            try {
                new HttpContext().get(url);
            } catch (IOException e) {
                // Consumer cannot throw checked exceptions, so the IOException is wrapped.
                throw new UncheckedIOException(e);
            }
        }));

        assertEquals("/invoke/shop:order", order.getTransactionName());
        assertFalse(order.isContinuingTransaction());
        // The backend saw the agent's headers on the outgoing call, tying it to this transaction's
        // GUID and trace id.
        assertTrue(received.getFirst("singularityheader").contains("guid=" + order.getRequestGUID()));
        assertTrue(received.getFirst("traceparent").startsWith("00-" + order.getTraceContext().getTraceId() + "-"));
        List<CurrentExitCall> exits = order.getSavedExitCalls();
        assertEquals(1, exits.size());
        assertEquals("HTTP", exits.get(0).getExitType().name());
        // The HTTP exit's detail is host and port only; the /inventory path is not part of it.
        assertEquals("localhost:" + backend.getAddress().getPort(), exits.get(0).getDetailString());
    }

    @Test
    void disabledDispatchEntryPointBeginsNoTransaction() {
        ConfigManager configManager = LifeCycleManager.getInjector().getConfigManager();
        // The node property is changed on the agent's shared config manager, so the finally block
        // sets it back to true to keep it from affecting the other tests.
        configManager.setServiceProperty(IConfigManager.NODE_PROPERTIES, "webmethods-enable-http-dispatch-entry-point", "false");
        try {
            // Null from dispatch means no transaction was reported for the request.
            assertNull(dispatch("/web/index.html", null, Map.of()));
        } finally {
            configManager.setServiceProperty(IConfigManager.NODE_PROPERTIES, "webmethods-enable-http-dispatch-entry-point", "true");
        }
        // With the setting back on, the same path does report a transaction, showing that the
        // switch and not the path caused the null above.
        assertEquals("/web/index.html", dispatch("/web/index.html", null, Map.of()).getTransactionName());
    }

    @Test
    void errorStatusOfTheInvokedServiceIsAnErrorOfTheTransaction() {
        // The empty service map leaves shop:missing unresolved, which the test expects to produce
        // a 404 error on the transaction.
        ICurrentTransactionContext missing = dispatch("/invoke/shop:missing", null, Map.of());

        assertEquals("java.lang.IllegalStateException: HTTP error code 404",
                missing.getErrors().iterator().next().getErrorMessage());
    }

    /** The transaction the request reported; null when it reported none. */
    private static ICurrentTransactionContext dispatch(String path, String correlationHeader,
            Map<String, Consumer<ProtocolState>> services) {
        // The size of this list before dispatching is compared with the size afterwards.
        List<ICurrentTransactionContext> reported = channel().getReportedTransactions();
        ProtocolState request = new ProtocolState("GET", path, "http://localhost:5555");
        if (correlationHeader != null) {
            request.getHeader().addField("singularityheader", correlationHeader);
        }
        new HTTPDispatch(request, services).handleRequest(true);
        List<ICurrentTransactionContext> now = channel().getReportedTransactions();
        // Equal sizes mean nothing was reported; otherwise the last entry is taken as this
        // request's.
        return now.size() == reported.size() ? null : now.get(now.size() - 1);
    }

    private static ControllerChannelStandIn channel() {
        return (ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel();
    }
}

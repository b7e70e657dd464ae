/*
 * Dispatches /invoke/shop:order twice with the agent's OpenTelemetry setting on, the first time
 * with a traceparent header and the second time without one; each time the service makes an HTTP
 * GET to a local backend. From the logged spans the test checks that the first server span
 * continues the header's trace and parent, that the second server span has the trace of the last
 * reported transaction, and that each dispatch's client GET span shares its server span's trace
 * with that span as its parent. The span indexes rely on spans being logged in the order the
 * dispatches ran.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.kernel.ControllerChannelStandIn;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.OtelSpanLog;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.TestAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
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
import org.junit.jupiter.api.Test;

/**
 * Runs in its own JVM with the agent's OpenTelemetry setting on.
 */
class WebMethodsOpenTelemetryTest {

    @Test
    void dispatchedRequestsAreServerSpansOfTheCallersTraceOrTheirOwnAndTheirHttpCallsClientSpansUnderThem() throws IOException {
        // Created before TestAgent.start so its handler is on the exporter's logger before any
        // span is logged.
        OtelSpanLog spans = new OtelSpanLog();
        TestAgent.start();
        // Port 0 binds any free port; the handler answers 204 with no body.
        HttpServer backend = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        backend.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        backend.start();
        String url = "http://localhost:" + backend.getAddress().getPort() + "/inventory";
        // The service's GET to the backend makes the client span that should sit under each server
        // span.
        Map<String, Consumer<ProtocolState>> services = Map.of("shop:order", state -> {
            try {
                new HttpContext().get(url);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        try {
            ProtocolState traced = new ProtocolState("GET", "/invoke/shop:order", "http://localhost:5555");
            // This header gives the first dispatch a remote parent: trace 0123… and parent span
            // 1111….
            traced.getHeader().addField("traceparent", "00-0123456789abcdef0123456789abcdef-1111111111111111-01");
            new HTTPDispatch(traced, services).handleRequest(true);
            // The second dispatch has no header, so it should start its own trace.
            new HTTPDispatch(new ProtocolState("GET", "/invoke/shop:order", "http://localhost:5555"), services).handleRequest(true);
        } finally {
            // The backend is stopped even when a dispatch throws.
            backend.stop(0);
        }

        List<ICurrentTransactionContext> reported =
                ((ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel()).getReportedTransactions();
        // The last reported transaction is the second, headerless dispatch, and its trace id
        // should match the second server span.
        String traceId = reported.get(reported.size() - 1).getTraceContext().getTraceId();
        String[] traced = spans.get("/invoke/shop:order").get(0);
        assertEquals("0123456789abcdef0123456789abcdef", traced[0]);
        assertEquals("1111111111111111", traced[2]);
        // Kind 2 is a server span and kind 3 a client span in OTLP.
        assertTrue(traced[3].contains("\"kind\":2"), traced[3]);
        assertEquals(traced[0], spans.get("GET").get(0)[0]);
        assertTrue(spans.get("GET").get(0)[3].contains("\"kind\":3"), spans.get("GET").get(0)[3]);
        // The client span's parent id (index 2) must equal the server span's own id (index 1).
        assertEquals(traced[1], spans.get("GET").get(0)[2]);

        String[] own = spans.get("/invoke/shop:order").get(1);
        assertEquals(traceId, own[0]);
        assertTrue(own[3].contains("\"kind\":2"), own[3]);
        assertEquals(traceId, spans.get("GET").get(1)[0]);
        assertEquals(own[1], spans.get("GET").get(1)[2]);
    }
}

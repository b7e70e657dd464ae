package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import org.junit.jupiter.api.Test;

/**
 * Runs in its own JVM with the agent's OpenTelemetry setting on.
 */
class WebMethodsOpenTelemetryTest {

    @Test
    void dispatchedRequestAndItsHttpCallAreSpansOfItsTrace() throws IOException {
        OtelSpanLog spans = new OtelSpanLog();
        TestAgent.start();
        HttpServer backend = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        backend.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        backend.start();
        String url = "http://localhost:" + backend.getAddress().getPort() + "/inventory";
        try {
            new HTTPDispatch(new ProtocolState("GET", "/invoke/shop:order", "http://localhost:5555"), Map.of("shop:order", state -> {
                try {
                    new HttpContext().get(url);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            })).handleRequest(true);
        } finally {
            backend.stop(0);
        }

        List<ICurrentTransactionContext> reported =
                ((ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel()).getReportedTransactions();
        String traceId = reported.get(reported.size() - 1).getTraceContext().getTraceId();
        assertEquals(traceId, spans.get("/invoke/shop:order").get(0)[0]);
        assertEquals(traceId, spans.get("GET").get(0)[0]);
    }
}

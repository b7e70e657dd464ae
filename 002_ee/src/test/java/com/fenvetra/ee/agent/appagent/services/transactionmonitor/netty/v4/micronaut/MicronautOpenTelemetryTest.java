/*
 * Sends one request carrying a W3C traceparent header to the Micronaut app and checks, through the
 * exporter's logged spans, that the request's span continues that trace. The span log is created
 * before the agent starts, then the test polls until a span named after the path has been logged.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.micronaut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.OtelSpanLog;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.TestAgent;
import io.micronaut.runtime.server.EmbeddedServer;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.jupiter.api.Test;
import micronautapp.ShopApp;

/**
 * Runs in its own JVM with the agent's OpenTelemetry setting on.
 */
class MicronautOpenTelemetryTest {

    @Test
    void requestIsASpanWhoseParentIsTheCallersSpan() throws Exception {
        // Created before TestAgent.start so its handler is on the exporter's logger before any
        // span is logged.
        OtelSpanLog spans = new OtelSpanLog();
        TestAgent.start();
        try (EmbeddedServer server = ShopApp.start(-1)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getURL() + "/orders/9").openConnection();
            // traceparent is version-traceid-parentid-flags; the server span should take its trace
            // id and parent span id from it.
            connection.setRequestProperty("traceparent", "00-0123456789abcdef0123456789abcdef-1111111111111111-01");
            assertEquals(200, connection.getResponseCode());
            // Polls up to 100 times at 50 ms for the span, since export can lag behind the
            // response.
            for (int wait = 0; wait < 100 && spans.get("/orders/9").isEmpty(); wait++) {
                Thread.sleep(50);
            }
        }

        // Entry index 0 is the trace id, 2 the parent span id and 3 the rest of the JSON; kind 2
        // is a server span in OTLP.
        assertEquals("0123456789abcdef0123456789abcdef", spans.get("/orders/9").get(0)[0]);
        assertEquals("1111111111111111", spans.get("/orders/9").get(0)[2]);
        assertTrue(spans.get("/orders/9").get(0)[3].contains("\"kind\":2"), spans.get("/orders/9").get(0)[3]);
    }
}

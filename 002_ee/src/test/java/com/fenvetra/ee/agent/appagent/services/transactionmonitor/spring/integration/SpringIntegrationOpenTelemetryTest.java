/*
 * Runs the Spring Integration app's sends with the agent's OpenTelemetry setting on and reads the
 * spans the exporter logged. It checks that there are exactly two spans named "orders send", that
 * both belong to the trace of the last reported transaction, and that both are producer spans
 * carrying the messaging system attribute.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spring.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.kernel.ControllerChannelStandIn;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.OtelSpanLog;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.TestAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import java.util.List;
import org.junit.jupiter.api.Test;
import springapp.ChannelApp;

/**
 * Runs in its own JVM with the agent's OpenTelemetry setting on.
 */
class SpringIntegrationOpenTelemetryTest {

    @Test
    void eachSendIsAProducerSpanOfTheTransactionsTraceWithTheMessagingAttributes() {
        // Created before TestAgent.start so its handler is on the exporter's logger before any
        // span is logged.
        OtelSpanLog spans = new OtelSpanLog();
        TestAgent.start();

        ChannelApp.sendInTransaction();

        List<ICurrentTransactionContext> reported =
                ((ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel()).getReportedTransactions();
        // The trace id of the last reported transaction is what every send span must share.
        String traceId = reported.get(reported.size() - 1).getTraceContext().getTraceId();
        List<String[]> sends = spans.get("orders send");
        assertEquals(2, sends.size());
        for (String[] send : sends) {
            assertEquals(traceId, send[0]);
            // Kind 4 is a producer span in OTLP; the attribute is matched as exact JSON text, so a
            // change in attribute encoding fails this check.
            assertTrue(send[3].contains("\"kind\":4"), send[3]);
            assertTrue(send[3].contains("\"key\":\"messaging.system\",\"value\":{\"stringValue\":\"springintegration\"}"), send[3]);
        }
    }
}

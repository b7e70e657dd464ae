/*
 * Runs the Spring Integration app's sends inside a transaction with the agent attached, then
 * compares the last reported transaction with the messages the app received. It checks that the
 * transaction saved two exit calls, the second with detail "orders", and that each of the two
 * received messages carries the correlation header with the transaction's GUID, a traceparent with
 * its trace id and a tracestate naming that GUID.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spring.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.kernel.ControllerChannelStandIn;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.TestAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.messaging.Message;
import springapp.ChannelApp;

/**
 * The Spring Integration app's sends, with the agent attached.
 */
class SpringIntegrationChannelExitTest {

    @Test
    void sendsOnANamedChannelAreExitsWhoseMessagesCarryTheHeadersAndADirectChannelsSendIsNone() {
        TestAgent.start();

        List<Message<?>> received = ChannelApp.sendInTransaction();

        // The last reported transaction is taken as the one the sends ran in.
        List<ICurrentTransactionContext> reported =
                ((ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel()).getReportedTransactions();
        ICurrentTransactionContext checkout = reported.get(reported.size() - 1);
        List<CurrentExitCall> exits = checkout.getSavedExitCalls();
        // Exactly two exit calls must be saved; the index below also relies on the named channel's
        // exit being the second.
        assertEquals(2, exits.size());
        assertEquals("orders", exits.get(1).getDetailString());
        assertEquals(2, received.size());
        for (Message<?> message : received) {
            // Each header is cast to String, so a missing header fails with a NullPointerException
            // rather than an assertion message.
            assertTrue(((String) message.getHeaders().get("singularityheader")).contains("guid=" + checkout.getRequestGUID()));
            assertTrue(((String) message.getHeaders().get("traceparent")).startsWith("00-" + checkout.getTraceContext().getTraceId()));
            assertEquals("ee=" + checkout.getRequestGUID(), message.getHeaders().get("tracestate"));
        }
    }
}

/*
 * Tests the agent's webMethods broker instrumentation, with the agent started once through
 * TestAgent. Documents are published or sent inside a transaction begun through the agent
 * delegate. The test then reads the transaction the configuration channel reported last and
 * inspects the "_env" entry the agent writes into the published document. The trigger test
 * publishes one correlated document and one plain one. It processes both and checks which
 * transaction each one started.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.kernel.AgentDelegateFactory;
import com.fenvetra.ee.agent.appagent.kernel.ControllerChannelStandIn;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.TestAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.apm.appagent.api.ITransactionDemarcator;
import com.wm.app.b2b.server.dispatcher.Dispatcher;
import com.wm.app.b2b.server.dispatcher.DispatcherMessage;
import com.wm.app.b2b.server.dispatcher.comms.BrokerTransport;
import com.wm.app.b2b.server.dispatcher.trigger.Trigger;
import com.wm.app.b2b.server.dispatcher.um.producer.Producer;
import com.wm.app.b2b.server.dispatcher.wmmessaging.UMConnectionAlias;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Documents the stand-in server publishes inside a transaction, and the trigger that processes
 * them, with the agent attached.
 */
class WebMethodsBrokerTest {

    /**
     * JUnit makes a new test instance for each method by default, so each test starts with its own
     * transport and queue. The host given here is the one expected in the exit call's info.
     */
    private final BrokerTransport transport = new BrokerTransport("localhost:6849", "Broker #1");

    @BeforeAll
    static void startAgent() {
        TestAgent.start();
    }

    @Test
    void publishOfTwoDocumentsIsOneExitWithTheHeadersUnderTheFirstDocumentsEnv() {
        IData first = document("a-1");
        IData second = document("a-2");
        // Both documents go out in one publish call to the same destination.
        ICurrentTransactionContext audit = inTransaction("audit", () -> transport.publish(new DispatcherMessage[] {
            new DispatcherMessage("shop:Audit", first), new DispatcherMessage("shop:Audit", second)}));

        List<CurrentExitCall> exits = audit.getSavedExitCalls();
        // One publish call makes a single exit call, even with two documents.
        assertEquals(1, exits.size());
        assertTrue(exits.get(0).getExitCallInfo().toString().contains("DESTINATION=shop:Audit, BROKER HOST=localhost:6849"));
        // Correlation headers go only into the first document's _env. The singularity header
        // carries the transaction's GUID, and traceparent starts with version "00-" and the trace
        // id.
        IData env = (IData) value(first, "_env");
        assertTrue(((String) value(env, "singularityheader")).contains("guid=" + audit.getRequestGUID()));
        assertTrue(((String) value(env, "traceparent")).startsWith("00-" + audit.getTraceContext().getTraceId()));
        // The second document gets no _env entry at all.
        assertNull(value(second, "_env"));
    }

    @Test
    void brokerCorrelationSwitchedOffLeavesTheTraceContextOnly() {
        IData order = document("o-1");
        // The property is set only around the publish and cleared in the finally block so that
        // other tests keep correlation on.
        System.setProperty("fenvetra.webmethods.broker.correlation.enabled", "false");
        try {
            inTransaction("order", () -> new Dispatcher(transport).publish(NSName.create("shop:OrderPlaced"), null, order, null, false, true));
        } finally {
            System.clearProperty("fenvetra.webmethods.broker.correlation.enabled");
        }

        IData env = (IData) value(order, "_env");
        // With broker correlation off, the singularity header is absent but a traceparent is still
        // written.
        assertNull(value(env, "singularityheader"));
        assertTrue(((String) value(env, "traceparent")).startsWith("00-"));
    }

    @Test
    void triggerBeginsTheServicesTransactionContinuingThePublishers() {
        // The Producer's send inside the "shipping" transaction puts a correlated document on the
        // transport. The publish below runs outside any transaction, so its document has no
        // headers.
        ICurrentTransactionContext shipping = inTransaction("shipping", () -> new Producer(transport).send(
                new UMConnectionAlias("IS_UM_CONNECTION", "nsp://localhost:9000"), "shop:Shipping", false, 4,
                document("s-1"), "shop:Shipping", null, null, null, false, true));
        transport.publish(new DispatcherMessage[] {new DispatcherMessage("shop:Shipping", document("s-2"))});
        // The trigger's service does nothing. Only the transaction that processing begins is of
        // interest.
        Trigger trigger = new Trigger(NSName.create("shop:fulfil"), pipeline -> { });

        // The assertions expect poll to return messages in the order they were put. The first one
        // is the correlated document and continues the shipping transaction.
        trigger.processMessage(transport.poll());
        // Reading the newest report right after each processMessage picks up the transaction that
        // this message's processing began.
        ICurrentTransactionContext continued = lastReported();
        trigger.processMessage(transport.poll());
        // The plain document begins an originating transaction named after the trigger.
        ICurrentTransactionContext originated = lastReported();

        assertTrue(continued.isContinuingTransaction());
        assertEquals("shipping", continued.getTransactionName());
        assertEquals(shipping.getTraceContext().getTraceId(), continued.getTraceContext().getTraceId());
        assertFalse(originated.isContinuingTransaction());
        assertEquals("shop:fulfil", originated.getTransactionName());
    }

    /**
     * Begins an originating transaction on the current thread, runs the work, and ends the
     * transaction. It returns the newest transaction the channel recorded after the end.
     */
    private static ICurrentTransactionContext inTransaction(String name, Runnable work) {
        ITransactionDemarcator demarcator = AgentDelegateFactory.getAgentDelegate();
        demarcator.beginOriginatingTransactionAndAddCurrentThread(name, null);
        work.run();
        demarcator.endOriginatingTransactionAndRemoveCurrentThread();
        return lastReported();
    }

    private static ICurrentTransactionContext lastReported() {
        // Casts the configuration channel to ControllerChannelStandIn to read its list of reported
        // transactions. The list must not be empty, or get(-1) throws.
        List<ICurrentTransactionContext> reported =
                ((ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel()).getReportedTransactions();
        return reported.get(reported.size() - 1);
    }

    /**
     * A document holding only an id, so any other key found in it was added by the agent.
     */
    private static IData document(String id) {
        IData document = IDataFactory.create();
        document.getCursor().insertAfter("id", id);
        return document;
    }

    private static Object value(IData document, String key) {
        IDataCursor cursor = document.getCursor();
        // Returns null when the key is absent, which lets tests check that no header was written.
        return cursor.first(key) ? cursor.getValue() : null;
    }
}

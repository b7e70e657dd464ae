/*
 * Checks the exits, headers and errors the agent produces for KafkaProducer sends, using a
 * producer whose bootstrap port has no listener. A single producer with a client id and a 300 ms
 * metadata wait is created after the agent starts and closed after all tests. Each test sends
 * inside or outside an originating transaction. It then reads either the last reported transaction
 * or the headers the agent wrote into the caller's ProducerRecord. The last test checks the
 * interceptor registry slots that the agent filled at start.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.AgentDelegateFactory;
import com.fenvetra.ee.agent.appagent.kernel.ControllerChannelStandIn;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityInProcessProducerInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.apm.appagent.api.ITransactionDemarcator;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agent started in this JVM as -javaagent starts it, with producers whose broker is not
 * there, so each send fails once its metadata fetch times out.
 */
class KafkaProducerExitTest {

    private static String brokers;
    private static KafkaProducer<String, String> producer;

    @BeforeAll
    static void startAgent() throws Exception {
        TestAgent.start();
        // The socket closes at the end of this block, leaving a port with no listener as the
        // bootstrap address.
        try (ServerSocket socket = new ServerSocket(0)) {
            brokers = "127.0.0.1:" + socket.getLocalPort();
        }
        Properties props = new Properties();
        props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, brokers);
        props.put(ProducerConfig.CLIENT_ID_CONFIG, "checkout-service");
        // max.block.ms bounds how long send waits for metadata, here 300 ms.
        props.put(ProducerConfig.MAX_BLOCK_MS_CONFIG, "300");
        producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
    }

    @AfterAll
    static void closeProducer() {
        producer.close();
    }

    private static String header(ProducerRecord<String, String> record, String key) {
        Header header = record.headers().lastHeader(key);
        // Returns the text of the last header under the key, or null when the record has no such
        // header.
        return header == null ? null : new String(header.value(), StandardCharsets.UTF_8);
    }

    private static ICurrentTransactionContext lastReported() {
        List<ICurrentTransactionContext> reported =
                ((ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel()).getReportedTransactions();
        // Ending an originating transaction appends it to this list, so the last element is the
        // transaction that was just ended.
        return reported.get(reported.size() - 1);
    }

    @Test
    void sendsInATransactionCarryItsContextAndAreReportedOnceEach() {
        ITransactionDemarcator demarcator = AgentDelegateFactory.getAgentDelegate();
        ProducerRecord<String, String> first = new ProducerRecord<>("orders", "o-1", "placed");
        ProducerRecord<String, String> second = new ProducerRecord<>("payments", "p-1", "charged");

        demarcator.beginOriginatingTransactionAndAddCurrentThread("checkout", null);
        // Neither send is awaited, yet each one is still recorded as an exit of checkout.
        producer.send(first);
        // A send with a callback is traced as an exit just like a plain send.
        producer.send(second, (metadata, exception) -> { });
        demarcator.endOriginatingTransactionAndRemoveCurrentThread();

        ICurrentTransactionContext checkout = lastReported();
        assertEquals("checkout", checkout.getTransactionName());
        List<CurrentExitCall> exits = checkout.getSavedExitCalls();
        assertEquals(2, exits.size());
        assertEquals("orders", ((KafkaCurrentExitCall) exits.get(0)).getTopicName());
        assertEquals("payments", ((KafkaCurrentExitCall) exits.get(1)).getTopicName());
        for (CurrentExitCall exit : exits) {
            assertEquals(brokers, ((KafkaCurrentExitCall) exit).getBrokerURL());
            assertEquals("Kafka", exit.getExitSubtype());
        }

        String traceId = checkout.getTraceContext().getTraceId();
        for (ProducerRecord<String, String> record : List.of(first, second)) {
            // The agent writes its headers into the caller's record, so they can be read from the
            // objects that were passed to send.
            assertTrue(header(record, "singularityheader").startsWith("btname=checkout*guid=" + checkout.getRequestGUID()), header(record, "singularityheader"));
            // traceparent holds the transaction's trace id, a 16-hex span id for each send, and
            // flags 01.
            assertTrue(header(record, "traceparent").matches("00-" + traceId + "-[0-9a-f]{16}-01"), header(record, "traceparent"));
            // tracestate carries checkout's request GUID under the ee key.
            assertEquals("ee=" + checkout.getRequestGUID(), header(record, "tracestate"));
        }
        // Each send gets its own span id.
        assertFalse(header(first, "traceparent").equals(header(second, "traceparent")));
        // Exit GUIDs number a transaction's exits from 1, so the second send carries 2.
        assertTrue(header(second, "singularityheader").contains("*exitguid=2*"), header(second, "singularityheader"));

        // The tier that receives the record continues the transaction from its header.
        demarcator.beginOrContinueTransactionAndAddCurrentThread("received", null, header(first, "singularityheader"), "POJO");
        // Read before the end call, while the continuing transaction is still current.
        ICurrentTransactionContext continued = TransactionMonitoringService.getTransactionMonitor().getCurrentTransaction();
        demarcator.endContinuingTransactionAndRemoveCurrentThread();
        assertTrue(continued.isContinuingTransaction());
        assertEquals("checkout", continued.getTransactionName());
        assertEquals(traceId, continued.getTraceContext().getTraceId());
    }

    @Test
    void noSpanIsMadeWhileTheOpenTelemetrySettingIsOff() {
        ITransactionDemarcator demarcator = AgentDelegateFactory.getAgentDelegate();
        demarcator.beginOriginatingTransactionAndAddCurrentThread("audit", null);
        producer.send(new ProducerRecord<>("audit", "a-1", "seen"));
        demarcator.endOriginatingTransactionAndRemoveCurrentThread();
        // The exit is recorded but has no span, because this JVM runs with the OpenTelemetry
        // setting off.
        assertNull(lastReported().getSavedExitCalls().get(0).getOtelSpan());
    }

    @Test
    void aSendOutsideATransactionAddsNoHeader() {
        ProducerRecord<String, String> record = new ProducerRecord<>("orders", "o-2", "placed");
        producer.send(record);
        assertNull(header(record, "singularityheader"));
        assertNull(header(record, "traceparent"));
    }

    @Test
    void aSendWhoseMetadataFetchFailsRecordsTheExitWithItsError() {
        ITransactionDemarcator demarcator = AgentDelegateFactory.getAgentDelegate();
        demarcator.beginOriginatingTransactionAndAddCurrentThread("refund", null);
        // The metadata fetch times out after 300 ms, and the send fails with Kafka's
        // TimeoutException, which becomes the exit's error.
        producer.send(new ProducerRecord<>("refunds", "r-1", "issued"));
        demarcator.endOriginatingTransactionAndRemoveCurrentThread();

        ICurrentTransactionContext refund = lastReported();
        CurrentExitCall exit = refund.getSavedExitCalls().get(0);
        assertNotNull(exit.getError());
        assertTrue(exit.getError().getErrorMessage().startsWith("org.apache.kafka.common.errors.TimeoutException"),
                exit.getError().getErrorMessage());
        // An error on the exit marks the whole transaction as in error.
        assertTrue(refund.isErrorInTransaction());
        // Performance data keys exits by subtype and topic, here "Kafka refunds", and element 2 of
        // that key's array must be 1.
        assertEquals(1L, refund.getTransaction().getPerformanceDataHolder().getExitCalls().get("Kafka refunds")[2]);
    }

    @Test
    void theKafkaRulesBindTheirInterceptorsAtStart() {
        // Each rule's interceptor instance is held in the boot registry at the ordinal of its Id
        // and is checked here by type.
        assertTrue(FastInterceptorClassRegistryBoot.getFastInterceptorInstance(
                FastInterceptorClassRegistry.Id.KafkaProducerExitInterceptor.ordinal()) instanceof KafkaProducerExitInterceptor);
        assertTrue(FastInterceptorClassRegistryBoot.getFastInterceptorInstance(
                FastInterceptorClassRegistry.Id.KafkaMDCInterceptor.ordinal()) instanceof KafkaMDCInterceptor);
        assertTrue(FastInterceptorClassRegistryBoot.getFastInterceptorInstance(
                FastInterceptorClassRegistry.Id.ActivityInProcessProducerInterceptor.ordinal()) instanceof ActivityInProcessProducerInterceptor);
    }
}

package com.fenvetra.ee.agent.appagent.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import broker.KafkaBroker;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.TestAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.util.bounded.collections.BoundedCollectionOverflowError;
import com.fenvetra.ee.apm.appagent.api.ITransactionDemarcator;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import kafkaapp.CompletionThreadCallback;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import pojoapp.Orders;

/**
 * Runs in its own JVM with the controller stand-in's settings: three data gatherers on the app's
 * Orders.place for the transaction checkout (the coupon, the order's customer's name, a getter the
 * order does not have), the limit 1 and a reporting policy for the map of objects handed on by
 * reference, and the capture of overflows on.
 */
class ControllerSettingsTest {

    @TempDir
    static Path dataDir;

    private final ITransactionDemarcator demarcator = AgentDelegateFactory.getAgentDelegate();

    @BeforeAll
    static void startAgent() {
        // The agent is started once for the class, so the channel's lists grow across both tests
        // and each test reads only the entries it added.
        TestAgent.start();
    }

    private static ControllerChannelStandIn channel() {
        return (ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel();
    }

    private ICurrentTransactionContext placeIn(String transactionName, String customer, String coupon) {
        demarcator.beginOriginatingTransactionAndAddCurrentThread(transactionName, null);
        // Also checks that the instrumented call still returns its usual result, e.g. "ada ordered
        // with SPRING".
        assertEquals(customer + " ordered with " + coupon,
                new Orders().place(new Orders.Order(new Orders.Customer(customer)), coupon));
        demarcator.endOriginatingTransactionAndRemoveCurrentThread();
        List<ICurrentTransactionContext> reported = channel().getReportedTransactions();
        // Takes the newest report as this transaction's, which needs the report to be made by the
        // time end returns.
        return reported.get(reported.size() - 1);
    }

    @Test
    void theDataGatherersGatherEachCallsValuesForTheTransactionsTheyName() {
        // Each transaction shows its own call's arguments, and the missing getter is recorded as
        // the string "null".
        assertEquals(Map.of("coupon", "SPRING", "customer", "ada", "nothing", "null"),
                placeIn("checkout", "ada", "SPRING").getUserData());
        assertEquals(Map.of("coupon", "AUTUMN", "customer", "bob", "nothing", "null"),
                placeIn("checkout", "bob", "AUTUMN").getUserData());
        // browse is not the transaction the gatherers name, so nothing is gathered.
        assertEquals(Map.of(), placeIn("browse", "cyd", "NONE").getUserData());
    }

    @Test
    void theSecondObjectHandedOnInATransactionOverflowsTheMapAndIsAnErrorToTheController() throws Exception {
        try (KafkaBroker broker = new KafkaBroker(dataDir)) {
            broker.createTopic("refunds", 1);
            Properties props = new Properties();
            props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.bootstrapServers);
            // A one-minute linger keeps both records in the producer's buffer, so neither send
            // completes while the transaction is open.
            props.put(ProducerConfig.LINGER_MS_CONFIG, "60000");
            try (KafkaProducer<String, String> producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer())) {
                // Counts the earlier errors and events so that only those this transaction adds
                // are checked.
                int before = channel().getAgentErrorsAndEvents().size();
                demarcator.beginOriginatingTransactionAndAddCurrentThread("refund", null);
                producer.send(new ProducerRecord<>("refunds", "r-1", "issued"), new CompletionThreadCallback(() -> "r-1"));
                // With the map limit 1, the first callback handed on fills the map and this second
                // one goes past it.
                producer.send(new ProducerRecord<>("refunds", "r-2", "issued"), new CompletionThreadCallback(() -> "r-2"));
                demarcator.endOriginatingTransactionAndRemoveCurrentThread();

                // Two objects against a limit of 1 are one too many, so exactly one overflow error
                // is expected.
                assertEquals(1, channel().getAgentErrorsAndEvents().subList(before, channel().getAgentErrorsAndEvents().size())
                        .stream().filter(BoundedCollectionOverflowError.class::isInstance).count());
            }
        }
    }
}

/*
 * Checks what the agent does around Kafka records sent to and read from a real broker kept in a
 * temporary directory, together with the RMI shop bean. The broker with its single-partition
 * topics, a shared producer and the shop are set up once before all tests and closed after them.
 * Each test produces records, in or out of a transaction, and reads them back with consume. It
 * then inspects one of these: the reported transactions, the current transaction, the logging
 * context while a record is processed, or what send callbacks see on the producer's thread.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import broker.KafkaBroker;
import com.fenvetra.ee.agent.appagent.kernel.AgentDelegateFactory;
import com.fenvetra.ee.agent.appagent.kernel.ControllerChannelStandIn;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.TransactionCorrelator;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.apm.appagent.api.ITransactionDemarcator;
import ejbapp.Shop;
import ejbapp.ShopServer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import kafkaapp.CompletionThreadCallback;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.MDC;

/**
 * The agent started in this JVM, with records sent to and received from a real broker: each
 * record a consumer iterates to gets its transaction.
 */
class KafkaConsumerTransactionTest {

    /**
     * A static temp directory is created once for the class, and the broker keeps its data there.
     */
    @TempDir
    static Path dataDir;

    private static KafkaBroker broker;
    private static KafkaProducer<String, String> producer;
    private static Registry shopRegistry;
    private static Shop shop;
    /**
     * Each test instance fetches the agent's demarcator when it is created.
     */
    private final ITransactionDemarcator demarcator = AgentDelegateFactory.getAgentDelegate();

    @BeforeAll
    static void startBroker() throws Exception {
        TestAgent.start();
        broker = new KafkaBroker(dataDir);
        // Each test works on its own topics, so no test reads another's records. A single
        // partition returns records in the order they were sent.
        for (String topic : List.of("orders", "payments", "audit", "logged", "refunds", "restock", "unreadable")) {
            broker.createTopic(topic, 1);
        }
        Properties props = new Properties();
        props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.bootstrapServers);
        producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
        int port;
        // Binding port 0 picks a free port, and the socket closes before the shop server binds to
        // it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        shopRegistry = ShopServer.start(port);
        // The shop stub is shared by the tests, including the bean calls that the restock
        // callbacks make.
        shop = (Shop) shopRegistry.lookup("shop");
    }

    @AfterAll
    static void stopBroker() throws Exception {
        producer.close();
        broker.close();
        UnicastRemoteObject.unexportObject(shopRegistry, true);
    }

    private static List<ICurrentTransactionContext> reported() {
        return ((ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel()).getReportedTransactions();
    }

    private static ICurrentTransactionContext current() {
        // Returns the transaction bound to the calling thread, or null when there is none.
        return TransactionMonitoringService.getTransactionMonitor().getCurrentTransaction();
    }

    /** Polls the topics from their start and iterates their records, processing each, until it has the count. */
    private static void consume(int count, Consumer<ConsumerRecord<String, String>> processing, String... topics) {
        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.bootstrapServers);
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            List<TopicPartition> partitions = new ArrayList<>();
            for (String topic : topics) {
                partitions.add(new TopicPartition(topic, 0));
            }
            // Assigning partition 0 directly needs no consumer group. Seeking to the beginning
            // then reads records that were produced before this consumer existed.
            consumer.assign(partitions);
            consumer.seekToBeginning(partitions);
            int seen = 0;
            // Polls of 200 ms repeat while fewer than count records have arrived. Every record of
            // a poll is processed, so seen can pass count when one poll returns more.
            while (seen < count) {
                // The agent ties each record's transaction to this iteration, so taking the next
                // record ends the previous one, as the first test checks.
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(200))) {
                    processing.accept(record);
                    seen++;
                }
            }
        }
    }

    private void sendOutsideATransaction(String topic, String... values) throws Exception {
        for (String value : values) {
            // Waiting on each send's future ensures the record is on the broker before consuming
            // starts.
            producer.send(new ProducerRecord<>(topic, value)).get();
        }
    }

    @Test
    void eachRecordContinuesTheProducersTransactionUntilTheNextIsTaken() throws Exception {
        // Three records are sent inside checkout, two on orders and one on payments, and their
        // headers carry checkout's context.
        demarcator.beginOriginatingTransactionAndAddCurrentThread("checkout", null);
        producer.send(new ProducerRecord<>("orders", "o-1", "placed")).get();
        producer.send(new ProducerRecord<>("orders", "o-2", "placed")).get();
        producer.send(new ProducerRecord<>("payments", "p-1", "charged")).get();
        demarcator.endOriginatingTransactionAndRemoveCurrentThread();
        // Once its end has run, checkout is the last reported transaction, and before counts it.
        ICurrentTransactionContext checkout = reported().get(reported().size() - 1);
        int before = reported().size();

        List<ICurrentTransactionContext> continued = new ArrayList<>();
        consume(3, record -> {
            // When a record is handed over, only the records before it have been reported. For
            // example, at the second record the list holds before + 1 entries, because taking it
            // ended the first record's transaction.
            assertEquals(before + continued.size(), reported().size());
            continued.add(current());
        }, "orders", "payments");

        // Leaving the loop ends the third record's transaction, so all three are reported, in the
        // order they were consumed.
        assertEquals(before + 3, reported().size());
        assertEquals(continued, reported().subList(before, before + 3));
        for (ICurrentTransactionContext received : continued) {
            assertTrue(received.isContinuingTransaction());
            assertEquals("checkout", received.getTransactionName());
            // Each received transaction's correlation header names checkout's request GUID.
            assertEquals(checkout.getRequestGUID(),
                    TransactionCorrelator.parse(received.getCorrelationHeader()).get(TransactionCorrelator.REQUEST_GUID));
            assertEquals(checkout.getTraceContext().getTraceId(), received.getTraceContext().getTraceId());
            // Receiving a record that carries a header adds no exit to the receiving transaction.
            assertTrue(received.getSavedExitCalls().isEmpty());
        }
        // Once consume returns, no transaction is left bound to the thread.
        assertNull(current());
    }

    @Test
    void recordsWithoutAHeaderOriginateTransactionsWithTheirKafkaExit() throws Exception {
        // These records carry no header, because they are sent outside any transaction.
        sendOutsideATransaction("audit", "a-1", "a-2");
        int before = reported().size();
        consume(2, record -> { }, "audit");

        // Each header-less record originates a transaction named after its topic, and that
        // transaction holds one Kafka exit for the same topic.
        for (ICurrentTransactionContext received : reported().subList(before, before + 2)) {
            assertFalse(received.isContinuingTransaction());
            assertEquals("audit", received.getTransactionName());
            assertEquals(1, received.getSavedExitCalls().size());
            assertEquals("audit", ((KafkaCurrentExitCall) received.getSavedExitCalls().get(0)).getTopicName());
        }
    }

    @Test
    void theLoggingContextHoldsTheRecordsTransactionUntilTheLoopEnds() throws Exception {
        sendOutsideATransaction("logged", "l-1");
        List<String> logged = new ArrayList<>();
        consume(1, record -> {
            // These values are read inside the loop, while the record's transaction is current.
            logged.add(MDC.get("btName"));
            logged.add(MDC.get("requestGUID"));
            logged.add(current().getRequestGUID());
        }, "logged");

        assertEquals("logged", logged.get(0));
        // The logging context's request GUID equals the current transaction's, and btName is the
        // topic name that the originated transaction takes.
        assertEquals(logged.get(2), logged.get(1));
        // Both keys are cleared once the loop ends and the record's transaction is over.
        assertNull(MDC.get("btName"));
        assertNull(MDC.get("requestGUID"));
    }

    @Test
    void aSendsCallbackTakesPartInTheSendingTransactionOnTheProducersThread() throws Exception {
        // The supplier runs wherever the callback runs and returns the transaction current there,
        // or "none", together with that thread.
        CompletionThreadCallback callback = new CompletionThreadCallback(
                () -> List.of(current() == null ? "none" : current(), Thread.currentThread()));
        demarcator.beginOriginatingTransactionAndAddCurrentThread("refund", null);
        ICurrentTransactionContext refund = current();
        // Although the callback runs on another thread, it should see refund, the transaction the
        // send was made in.
        producer.send(new ProducerRecord<>("refunds", "r-1", "issued"), callback).get();
        demarcator.endOriginatingTransactionAndRemoveCurrentThread();

        // Judging by this cast, seen completes with the supplier's list, holding the transaction
        // seen and then the thread.
        List<?> seen = (List<?>) callback.seen.get();
        assertSame(refund, seen.get(0));
        assertOnTheProducersThread(seen.get(1));
    }

    @Test
    void namedAndLambdaCallbacksAndTheBeanCallsTheyMakeOnTheProducersThreadAreOfTheSendingTransaction() throws Exception {
        int before = reported().size();
        demarcator.beginOriginatingTransactionAndAddCurrentThread("restock", null);
        // Cast to the concrete class so its server transaction can be reached below.
        CurrentTransactionContext restock = (CurrentTransactionContext) current();
        List<ProducerRecord<String, String>> records = new ArrayList<>();
        List<CompletableFuture<Object>> callbacks = new ArrayList<>();
        // Each callback makes an RMI bean call, which is an exit of whatever transaction the
        // callback runs in, and then returns that transaction.
        Supplier<Object> shipping = () -> {
            try {
                shop.order("shipped");
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return current() == null ? "none" : current();
        };
        // The twenty sends alternate between callback forms. Even indexes use a
        // CompletionThreadCallback instance and collect its seen future. Odd indexes, such as i =
        // 3, add a fresh future and pass it to the callback that CompletionThreadCallback.lambda
        // builds.
        for (int i = 0; i < 20; i++) {
            records.add(new ProducerRecord<>("restock", "s-" + i, "ordered"));
            CompletionThreadCallback named = new CompletionThreadCallback(shipping);
            callbacks.add(i % 2 == 0 ? named.seen : new CompletableFuture<>());
            producer.send(records.get(i), i % 2 == 0 ? named : CompletionThreadCallback.lambda(callbacks.get(i), shipping));
            Thread.sleep(2);
        }
        List<Object> seen = new ArrayList<>();
        for (CompletableFuture<Object> callback : callbacks) {
            // Each callback's result is awaited for up to 30 seconds, in send order.
            seen.add(callback.get(30, TimeUnit.SECONDS));
        }
        // flush blocks until every outstanding send completes, so all of them finish before
        // restock ends.
        producer.flush();
        demarcator.endOriginatingTransactionAndRemoveCurrentThread();

        // Every callback, whether named or lambda, saw restock itself as current.
        assertEquals(Collections.nCopies(20, restock), seen);
        assertEquals(0, restock.getServerTransaction().diagnose());
        // The 40 exits are the 20 Kafka sends plus the 20 bean calls made from the callbacks.
        assertEquals(40, restock.getSavedExitCalls().size());
        Set<String> exitGuids = new HashSet<>();
        for (ProducerRecord<String, String> record : records) {
            // Each record's header starts with the sending transaction's name and carries the exit
            // GUID of its send.
            String header = new String(record.headers().lastHeader("singularityheader").value(), StandardCharsets.UTF_8);
            assertTrue(header.startsWith("btname=restock*"));
            exitGuids.add(TransactionCorrelator.parse(header).get(TransactionCorrelator.EXIT_GUID));
        }
        // The bean transactions reported during restock are all entries except restock itself at
        // the end. Each one carries the exit GUID of the bean call that started it.
        for (ICurrentTransactionContext bean : reported().subList(before, reported().size() - 1)) {
            exitGuids.add(TransactionCorrelator.parse(bean.getCorrelationHeader()).get(TransactionCorrelator.EXIT_GUID));
        }
        // There are 20 GUIDs from headers and 20 from bean calls, 40 values in all. Equality with
        // the 40-element set of 1 to 40 therefore means each number went to exactly one exit.
        assertEquals(IntStream.rangeClosed(1, 40).mapToObj(String::valueOf).collect(Collectors.toSet()), exitGuids);
    }

    private static void assertOnTheProducersThread(Object thread) {
        // Kafka names the producer's I/O thread with this prefix followed by its client id.
        assertTrue(((Thread) thread).getName().startsWith("kafka-producer-network-thread"), thread.toString());
    }

    @Test
    void aHeaderTheCorrelatorCannotReadOriginatesATransactionWithoutAnExit() throws Exception {
        ProducerRecord<String, String> record = new ProducerRecord<>("unreadable", "u-1", "odd");
        // This correlation header's text cannot be parsed by the correlator.
        record.headers().add("singularityheader", "not a header".getBytes(StandardCharsets.UTF_8));
        producer.send(record).get();
        int before = reported().size();
        consume(1, received -> { }, "unreadable");

        // The record's transaction is the first one reported after before. It originates under the
        // topic's name with no exit, unlike a header-less record, which gets a Kafka exit.
        ICurrentTransactionContext received = reported().get(before);
        assertFalse(received.isContinuingTransaction());
        assertEquals("unreadable", received.getTransactionName());
        assertTrue(received.getSavedExitCalls().isEmpty());
    }
}

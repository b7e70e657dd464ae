/*
 * Checks the spans exported for Kafka sends and receives. A broker in a temporary directory gets
 * two single-partition topics. Two records are sent on orders inside checkout, each received
 * orders record forwards one record to shipments, and shipments is then drained. The logged spans
 * must form one chain per record, running from the transaction to its send, the receive, the
 * forward and the shipments receive.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import broker.KafkaBroker;
import com.fenvetra.ee.agent.appagent.kernel.AgentDelegateFactory;
import com.fenvetra.ee.agent.appagent.kernel.ControllerChannelStandIn;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.apm.appagent.api.ITransactionDemarcator;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs in its own JVM with the agent's OpenTelemetry setting on.
 */
class KafkaOpenTelemetryTest {

    @TempDir
    Path dataDir;

    @Test
    void sendsAndReceivesOfATransactionAreSpansOfItsTraceAndAReceivedRecordsSendsChildrenOfItsReceive() throws Exception {
        OtelSpanLog spans = new OtelSpanLog();
        TestAgent.start();
        try (KafkaBroker broker = new KafkaBroker(dataDir)) {
            broker.createTopic("orders", 1);
            broker.createTopic("shipments", 1);
            Properties props = new Properties();
            props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.bootstrapServers);
            ITransactionDemarcator demarcator = AgentDelegateFactory.getAgentDelegate();
            try (KafkaProducer<String, String> producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer())) {
                demarcator.beginOriginatingTransactionAndAddCurrentThread("checkout", null);
                producer.send(new ProducerRecord<>("orders", "o-1", "placed")).get();
                producer.send(new ProducerRecord<>("orders", "o-2", "placed")).get();
                demarcator.endOriginatingTransactionAndRemoveCurrentThread();
                List<ICurrentTransactionContext> reported =
                        ((ControllerChannelStandIn) LifeCycleManager.getInjector().getConfigurationChannel()).getReportedTransactions();
                // checkout was reported last, and its W3C traceparent has the form 00-, then a
                // 32-hex trace id, then a 16-hex span id, then -01.
                String traceparent = reported.get(reported.size() - 1).getTraceContext().getTraceparent();
                List<String[]> sends = spans.get("orders send");
                assertEquals(2, sends.size());
                for (String[] send : sends) {
                    // Rebuilding the traceparent from a send span's trace id and parent span id
                    // shows that each send is a child of the transaction's own span.
                    assertEquals(traceparent, "00-" + send[0] + "-" + send[2] + "-01");
                }

                // Each orders record is processed inside its receiving transaction and sends a
                // shipments record with the same key. Waiting on that send keeps the forward
                // inside the record's transaction.
                receive(props, "orders", record -> {
                    try {
                        producer.send(new ProducerRecord<>("shipments", record.key(), "shipped")).get();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
                receive(props, "shipments", record -> { });
                List<String[]> receives = spans.get("orders receive");
                List<String[]> forwards = spans.get("shipments send");
                assertEquals(2, receives.size());
                // Records come back from the single partition in send order, so index i pairs the
                // i-th send, receive, forward and shipments receive.
                for (int i = 0; i < 2; i++) {
                    // Characters 3 to 35 of the traceparent are its 32-hex trace id, which follows
                    // the three characters of "00-".
                    assertEquals(traceparent.substring(3, 35), receives.get(i)[0]);
                    // Each receive's parent is the matching send span, and kind 5 is CONSUMER in
                    // OTLP JSON.
                    assertEquals(sends.get(i)[1], receives.get(i)[2]);
                    assertTrue(receives.get(i)[3].contains("\"kind\":5"), receives.get(i)[3]);
                    // The forward is a child of the receive of the record being processed, and
                    // kind 4 is PRODUCER.
                    assertEquals(receives.get(i)[1], forwards.get(i)[2]);
                    assertTrue(forwards.get(i)[3].contains("\"kind\":4"), forwards.get(i)[3]);
                    // The shipments receive is a child of the forward's span.
                    assertEquals(forwards.get(i)[1], spans.get("shipments receive").get(i)[2]);
                }
            }
        }
    }

    /** Polls the topic from its start and iterates its two records, processing each. */
    private static void receive(Properties props, String topic, Consumer<ConsumerRecord<String, String>> processing) {
        // Each call opens a new consumer on partition 0 from the start, and it keeps polling until
        // two records have been processed.
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            TopicPartition partition = new TopicPartition(topic, 0);
            consumer.assign(List.of(partition));
            consumer.seekToBeginning(List.of(partition));
            int received = 0;
            while (received < 2) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(200))) {
                    processing.accept(record);
                    received++;
                }
            }
        }
    }
}

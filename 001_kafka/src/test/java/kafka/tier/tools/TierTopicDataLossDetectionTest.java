/*
 * Runs the broker's start-up data-loss detection in-process and checks the true or false it
 * prints. Each test creates a tier topic for its own namespace, since topics persist on the shared
 * broker, with five empty events per partition at offsets 0 to 4. It then writes ONLINE state
 * files into its own log directory for new topics hashed to a chosen tier partition. Detection
 * runs with a broker config naming that directory and namespace, and the tier partitions are read
 * back to count any fence events.
 */
package kafka.tier.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import broker.KafkaBroker;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import kafka.log.LogManager;
import kafka.server.KafkaConfig;
import kafka.tier.TopicIdPartition;
import kafka.tier.domain.TierPartitionFence;
import kafka.tier.state.TierPartitionStatus;
import kafka.tier.topic.TierTopic;
import kafka.tier.topic.TierTopicDataLossDetectionStartUp;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The broker's start-up detection of data lost at the head of the tier topic, run from its start
 * against a real broker whose tier topic partitions hold five events each, at leader epoch 0.
 */
class TierTopicDataLossDetectionTest {
    /**
     * Must match the partition count passed to TierTopic.partition, so the hashing in
     * partitionState agrees with the topic created.
     */
    private static final int TIER_PARTITIONS = 3;
    private static final int EVENTS = 5;

    @TempDir
    static Path brokerDir;
    private static KafkaBroker broker;

    /**
     * Per test, so the state files, broker.properties and clean-shutdown file of one test never
     * reach another.
     */
    @TempDir
    Path logDir;

    @BeforeAll
    static void startBroker() throws Exception {
        broker = new KafkaBroker(brokerDir);
    }

    @AfterAll
    static void stopBroker() throws Exception {
        broker.close();
    }

    /** A tier topic of the namespace whose partitions hold EVENTS events each. */
    private static void tierTopic(String namespace) throws Exception {
        broker.createTopic(TierTopic.topicName(namespace), TIER_PARTITIONS);
        Properties props = new Properties();
        props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.bootstrapServers);
        try (KafkaProducer<byte[], byte[]> producer = new KafkaProducer<>(props, new ByteArraySerializer(), new ByteArraySerializer())) {
            for (int partition = 0; partition < TIER_PARTITIONS; partition++) {
                // Waiting on each send keeps each partition's offsets 0 to 4 written before
                // detection runs.
                for (int i = 0; i < EVENTS; i++)
                    producer.send(new ProducerRecord<>(TierTopic.topicName(namespace), partition, new byte[0], new byte[0])).get();
            }
        }
    }

    /** A partition of a new topic whose events go to the tier topic partition, with its state materialized at the offset. */
    private TopicIdPartition partitionState(String topic, int tierPartition, long materializedOffset, int materializedEpoch) {
        TopicIdPartition partition;
        // Draws random topic ids until one hashes to tierPartition; with 3 partitions that takes
        // about 3 tries on average.
        do {
            partition = new TopicIdPartition(topic, UUID.randomUUID(), 0);
        } while (TierTopic.partition(partition, TIER_PARTITIONS) != tierPartition);
        // The state lives under topic-0/state, the directory name of partition 0.
        TierStateFiles.write(logDir.resolve(topic + "-0").resolve("state"), partition.topicId(), TierPartitionStatus.ONLINE,
                Collections.emptyList(), materializedOffset, materializedEpoch);
        return partition;
    }

    private String detect(String namespace, String... settings) throws Exception {
        // Extra settings are appended one per line after the fixed keys.
        Path config = Files.writeString(logDir.resolve("broker.properties"), "bootstrap.servers=" + broker.bootstrapServers
                + "\nlog.dir=" + logDir + "\nbroker.id=2\ntier.metadata.namespace=" + namespace + "\n" + String.join("\n", settings));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            TierTopicDataLossDetectionStartUp.main(new String[] {config.toString()});
        } finally {
            System.setOut(out);
        }
        return printed.toString().trim();
    }

    /**
     * Assigned rather than subscribed, so no group is needed. It reads from the beginning until
     * the position reaches the end offset taken at the start.
     */
    private static List<ConsumerRecord<byte[], byte[]>> tierTopicRecords(String namespace, int partition) {
        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.bootstrapServers);
        List<ConsumerRecord<byte[], byte[]>> records = new ArrayList<>();
        try (KafkaConsumer<byte[], byte[]> consumer = new KafkaConsumer<>(props, new ByteArrayDeserializer(), new ByteArrayDeserializer())) {
            TopicPartition tierPartition = new TopicPartition(TierTopic.topicName(namespace), partition);
            consumer.assign(Collections.singleton(tierPartition));
            consumer.seekToBeginning(Collections.singleton(tierPartition));
            long end = consumer.endOffsets(Collections.singleton(tierPartition)).get(tierPartition);
            while (consumer.position(tierPartition) < end)
                consumer.poll(Duration.ofMillis(200)).forEach(records::add);
        }
        return records;
    }

    @Test
    void statesMaterializedWithinTheTierTopicShowNoLoss() throws Exception {
        tierTopic("intact");
        // Offsets 4 and 2 at epoch 0 both lie within partitions whose last offset is 4.
        partitionState("orders", 0, EVENTS - 1, 0);
        partitionState("payments", 1, 2, 0);
        assertEquals("false", detect("intact"));
    }

    @Test
    void aStateBeyondTheLeadersEndOffsetIsLossAndIsFencedUpToItsOffset() throws Exception {
        tierTopic("lost");
        partitionState("orders", 0, EVENTS - 1, 0);
        // Offset 8 on tier partition 1, whose last offset is 4.
        TopicIdPartition lost = partitionState("payments", 1, EVENTS + 3, 0);
        assertEquals("true", detect("lost", KafkaConfig.TierTopicFencingDuringDataLossEnableProp() + "=true"));

        // Tier partition 0, holding only the state at 4, gets no fence.
        assertEquals(EVENTS, tierTopicRecords("lost", 0).size());
        List<ConsumerRecord<byte[], byte[]>> fenced = tierTopicRecords("lost", 1);
        // Four fences take partition 1 from 5 events to 9, offsets 5 to 8, up to the lost state's
        // offset 8. Each value starts with the fence type byte and the topic id.
        assertEquals(EVENTS + 4, fenced.size());
        for (ConsumerRecord<byte[], byte[]> event : fenced.subList(EVENTS, EVENTS + 4)) {
            ByteBuffer value = ByteBuffer.wrap(event.value());
            assertEquals(TierPartitionFence.TYPE, value.get());
            assertEquals(lost.topicId(), new UUID(value.getLong(), value.getLong()));
        }
    }

    @Test
    void aCleanShutdownOrDetectionSetOffSkipsIt() throws Exception {
        tierTopic("skipped");
        partitionState("orders", 0, EVENTS + 3, 0);
        // The state at offset 8 is lost, yet with detection turned off the result is false. A
        // clean-shutdown file gives false with the default settings too, and tier partition 0 was
        // not fenced up to 9 events.
        assertEquals("false", detect("skipped", KafkaConfig.TierTopicDataLossDetectionEnableProp() + "=false"));
        Files.createFile(logDir.resolve(LogManager.CLEAN_SHUTDOWN_FILE));
        assertEquals("false", detect("skipped"));
        assertNotEquals(EVENTS + 4, tierTopicRecords("skipped", 0).size());
    }

    @Test
    void aStateWithNothingMaterializedIsNotValidated() throws Exception {
        tierTopic("empty");
        // Offset and epoch -1 mean nothing is materialized, so there is nothing to compare and the
        // result is false.
        partitionState("orders", 0, -1, -1);
        assertEquals("false", detect("empty"));
    }
}

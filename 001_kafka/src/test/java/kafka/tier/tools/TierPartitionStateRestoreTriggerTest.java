/*
 * Runs the restore trigger's main in-process, end to end: state files written with TierStateFiles,
 * a comparator or fence JSON naming them, and a tier config pointing at a live broker and the
 * Local object store. trigger writes the config, runs main and parses the output file. The tests
 * then check that output, the snapshot objects found in the store directory and the records on the
 * tier topic. The broker, with the tier topic of namespace ns, lives for the whole class, while
 * each test gets its own temporary directory and so its own store and files.
 */
package kafka.tier.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import broker.KafkaBroker;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import kafka.tier.state.TierPartitionStatus;
import kafka.tier.store.TierObjectStoreUtils;

import net.sourceforge.argparse4j.inf.ArgumentParserException;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TierPartitionStateRestoreTriggerTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Tier topic for namespace ns, the namespace config() writes; restore events are read back
     * from it.
     */
    private static final String TIER_TOPIC = "_tier-state-ns";
    /**
     * One topic id for every state file in the run, so events can be matched against it.
     */
    private static final UUID TOPIC_ID = UUID.randomUUID();

    @TempDir
    static Path brokerDir;
    private static KafkaBroker broker;

    /**
     * Per test, unlike brokerDir, so the files and store of one test never reach another.
     */
    @TempDir
    Path dir;
    private Path store;

    @BeforeAll
    static void startBroker() throws Exception {
        broker = new KafkaBroker(brokerDir);
        broker.createTopic(TIER_TOPIC, 3);
    }

    @AfterAll
    static void stopBroker() throws Exception {
        broker.close();
    }

    /**
     * Points the Local backend at this test's directory before each test. The directory itself is
     * not created here, so the unexpected-status test can check that nothing was uploaded.
     */
    @BeforeEach
    void useStore() {
        store = dir.resolve("store");
        System.setProperty(TierObjectStoreUtils.LOCAL_DIR_PROPERTY, store.toString());
    }

    /**
     * Each call overwrites tier.properties; bootstrap servers and backend vary so argumentErrors
     * can supply a blank server list or an unknown backend.
     */
    private Path config(String bootstrapServers, String backend) throws Exception {
        return Files.writeString(dir.resolve("tier.properties"), "bootstrap.servers=" + bootstrapServers
                + "\ntier.backend=" + backend + "\ntier.metadata.namespace=ns\nunrelated.key=dropped\n");
    }

    /**
     * State file at root/partitionDir/state with no entries, so TierStateFiles defaults its
     * materialized offset to 100 * 0 - 1 = -1.
     */
    private Path stateFile(Path root, String partitionDir, TierPartitionStatus status) {
        return TierStateFiles.write(root.resolve(partitionDir).resolve("state"), TOPIC_ID, status, Collections.emptyList());
    }

    /**
     * Mode args follow the common ones. main runs in-process, so its exceptions reach
     * assertThrows, and the output file is read only after it returns.
     */
    private JsonNode trigger(String... modeArgs) throws Exception {
        Path out = dir.resolve("out.json");
        List<String> args = new ArrayList<>(List.of("--tier.config", config(broker.bootstrapServers, "Local").toString(),
                "--output.json", out.toString()));
        args.addAll(List.of(modeArgs));
        TierPartitionStateRestoreTrigger.main(args.toArray(new String[0]));
        return MAPPER.readTree(out.toFile());
    }

    /**
     * A fresh random group with earliest reset reads the topic from its start. Polling stops once
     * at least the expected number of records has arrived, or after 30 seconds; on timeout it
     * returns fewer, so the count assertion fails instead of hanging.
     */
    private List<ConsumerRecord<byte[], byte[]>> tierTopicRecords(int expected) {
        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.bootstrapServers);
        props.put(ConsumerConfig.GROUP_ID_CONFIG, UUID.randomUUID().toString());
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        List<ConsumerRecord<byte[], byte[]>> records = new ArrayList<>();
        try (KafkaConsumer<byte[], byte[]> consumer = new KafkaConsumer<>(props, new ByteArrayDeserializer(), new ByteArrayDeserializer())) {
            consumer.subscribe(Collections.singleton(TIER_TOPIC));
            long deadline = System.currentTimeMillis() + 30_000;
            while (records.size() < expected && System.currentTimeMillis() < deadline)
                consumer.poll(Duration.ofMillis(500)).forEach(records::add);
        }
        return records;
    }

    /**
     * The regex keeps only the messageId value. If the event has none, replaceAll returns the
     * whole event, no store name contains it, and the assertion fails. Exactly one top-level name
     * in the store must contain each id.
     */
    private void assertUploadedSnapshots(JsonNode output) {
        for (JsonNode entry : output) {
            String event = entry.get("event").asText();
            String restoreId = event.replaceAll(".*messageId=([0-9a-f-]+).*", "$1");
            assertTrue(Files.isDirectory(store), "no object store at " + store);
            assertTrue(store.toFile().list((d, name) -> name.contains(restoreId)).length == 1, event);
        }
    }

    /**
     * There are three choices, but the third failed validation, so only two are restored, in input
     * order. These are orders-0, frozen, with freeze true, and orders-1, in error, with freeze
     * false. Each restore also puts one record on the tier topic.
     */
    @Test
    void comparatorInputRestoresValidatedChoices() throws Exception {
        Path root = dir.resolve("replicas");
        Path frozen = stateFile(root, "orders-0", TierPartitionStatus.FROZEN_LOG_START_OFFSET);
        Path errored = stateFile(root, "orders-1", TierPartitionStatus.ERROR);
        Path rejected = stateFile(root, "orders-2", TierPartitionStatus.ERROR);
        Path comparator = Files.writeString(dir.resolve("comparator.json"), "["
                + "{\"input\":{\"freezeMergedLogStartOffset\":true},\"choice\":{\"path\":\"" + frozen + "\",\"validationSuccess\":true}},"
                + "{\"input\":{\"freezeMergedLogStartOffset\":false},\"choice\":{\"path\":\"" + errored + "\",\"validationSuccess\":true}},"
                + "{\"input\":{\"freezeMergedLogStartOffset\":false},\"choice\":{\"path\":\"" + rejected + "\",\"validationSuccess\":false}}]");

        JsonNode output = trigger("--comparator.json", comparator.toString());

        assertEquals(2, output.size());
        assertEquals(frozen.toString(), output.get(0).get("input").get("choice").get("path").asText());
        assertTrue(output.get(0).get("event").asText().contains("topicIdPartition=orders-0:" + TOPIC_ID));
        assertTrue(output.get(1).get("event").asText().contains("freezeMergedLogStartOffset=false"));
        assertUploadedSnapshots(output);
        assertEquals(2, tierTopicRecords(2).size());
    }

    /**
     * Fence entries name topic, id and partition; the trigger finds each state at
     * root/topic-partition/state, as the second output's path shows. Status follows freeze: ERROR
     * with false, FROZEN_LOG_START_OFFSET with true.
     */
    @Test
    void fenceOutputRestoresEachFencedPartition() throws Exception {
        Path root = dir.resolve("root");
        stateFile(root, "payments-0", TierPartitionStatus.ERROR);
        stateFile(root, "payments-3", TierPartitionStatus.FROZEN_LOG_START_OFFSET);
        Path fence = Files.writeString(dir.resolve("fence.json"), "["
                + "{\"topic\":\"payments\",\"topicId\":\"" + TOPIC_ID + "\",\"partition\":0,\"freezeMergedLogStartOffset\":false},"
                + "{\"topic\":\"payments\",\"topicId\":\"" + TOPIC_ID + "\",\"partition\":3,\"freezeMergedLogStartOffset\":true}]");

        JsonNode output = trigger("--fence.json", fence.toString(), "--restore.tier.state.root.dir", root.toString());

        assertEquals(2, output.size());
        assertEquals(root.resolve("payments-3").resolve("state").toString(), output.get(1).get("input").get("path").asText());
        assertTrue(output.get(1).get("event").asText().contains("topicIdPartition=payments-3:" + TOPIC_ID));
        assertUploadedSnapshots(output);
    }

    @Test
    void stateFileInUnexpectedStatusIsRefusedBeforeUpload() throws Exception {
        Path online = stateFile(dir.resolve("replicas"), "orders-0", TierPartitionStatus.ONLINE);
        Path comparator = Files.writeString(dir.resolve("comparator.json"),
                "[{\"input\":{\"freezeMergedLogStartOffset\":false},\"choice\":{\"path\":\"" + online + "\",\"validationSuccess\":true}}]");

        // ONLINE with freeze false is refused with a message naming ERROR, and the store directory
        // never appears, so the check runs before any upload.
        Exception e = assertThrows(Exception.class, () -> trigger("--comparator.json", comparator.toString()));
        assertTrue(e.getMessage().startsWith("Header is not in the expected status: ERROR"), e.getMessage());
        assertTrue(Files.notExists(store));
    }

    /**
     * Comparator and fence together fail parsing, as does fence without a restore root. A
     * comparator file that does not exist fails with IllegalArgumentException. A blank bootstrap
     * list is a parse error, and an unknown backend is an IllegalArgumentException.
     */
    @Test
    void argumentErrors() throws Exception {
        Path comparator = Files.writeString(dir.resolve("comparator.json"), "[]");
        String good = config("127.0.0.1:1", "Local").toString();
        String out = dir.resolve("out.json").toString();
        assertThrows(ArgumentParserException.class, () -> TierPartitionStateRestoreTrigger.main(new String[] {
            "--tier.config", good, "--output.json", out, "--comparator.json", comparator.toString(), "--fence.json", "f"}));
        assertThrows(ArgumentParserException.class, () -> TierPartitionStateRestoreTrigger.main(new String[] {
            "--tier.config", good, "--output.json", out, "--fence.json", "f"}));
        IllegalArgumentException missing = assertThrows(IllegalArgumentException.class, () -> TierPartitionStateRestoreTrigger.main(new String[] {
            "--tier.config", good, "--output.json", out, "--comparator.json", dir.resolve("absent.json").toString()}));
        assertTrue(missing.getMessage().startsWith("Comparator input file does not exist"));

        String blank = config(" ", "Local").toString();
        assertThrows(ArgumentParserException.class, () -> TierPartitionStateRestoreTrigger.main(new String[] {
            "--tier.config", blank, "--output.json", out, "--comparator.json", comparator.toString()}));

        String unknown = config("127.0.0.1:1", "Tape").toString();
        assertThrows(IllegalArgumentException.class, () -> TierPartitionStateRestoreTrigger.main(new String[] {
            "--tier.config", unknown, "--output.json", out, "--comparator.json", comparator.toString()}));

        // Passes only if --help returns without throwing.
        TierPartitionStateRestoreTrigger.main(new String[] {"--help"});
    }
}

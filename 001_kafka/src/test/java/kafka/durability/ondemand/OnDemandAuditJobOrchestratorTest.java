/*
 * Runs the on-demand audit orchestrator against one broker and checks what each call prints to
 * standard output, parsed as JSON where it is JSON. Every call goes through printed, which swaps
 * System.out for a buffer; startedJob pulls the job id from a start's output, and summary reads a
 * job's status back. All tests share one broker, admin client and HTTP client, so jobs from one
 * test are still in progress in the next. Starts therefore pass force, except where a refusal is
 * the point.
 */
package kafka.durability.ondemand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import broker.KafkaBroker;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import kafka.durability.audit.DurabilityAuditRestServer;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.common.errors.UnknownTopicOrPartitionException;
import org.apache.kafka.common.utils.Exit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The orchestrator against a real broker, with topics orders (3 partitions) and payments (2), and
 * the audit REST endpoint's stand-in on the port the orchestrator calls; a job's partitions stay
 * in progress for a minute each.
 */
class OnDemandAuditJobOrchestratorTest {
    /**
     * Shared by every test to parse the orchestrator's printed JSON.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @TempDir
    static Path dir;
    private static KafkaBroker broker;
    private static DurabilityAuditRestServer restServer;
    private static AdminClient adminClient;
    private static CloseableHttpClient httpClient;

    /**
     * Topics exist before the REST server gets the bootstrap servers; 60_000 is the minute, in
     * milliseconds, that each partition of a job stays in progress.
     */
    @BeforeAll
    static void startCluster() throws Exception {
        broker = new KafkaBroker(dir);
        broker.createTopic("orders", 3);
        broker.createTopic("payments", 2);
        restServer = new DurabilityAuditRestServer(9080, 60_000, broker.bootstrapServers);
        Properties props = new Properties();
        props.put(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, broker.bootstrapServers);
        adminClient = AdminClient.create(props);
        httpClient = OnDemandAuditJobUtil.buildHttpClient();
    }

    /**
     * Closes in reverse order of creation, so both clients go before the server and broker they
     * talk to.
     */
    @AfterAll
    static void stopCluster() throws Exception {
        httpClient.close();
        adminClient.close();
        restServer.close();
        broker.close();
    }

    /**
     * Like Runnable but may throw checked exceptions, so orchestrator calls and assertThrows
     * wrappers can be passed to printed.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Captures everything the call prints; autoflush makes each println reach the buffer. The
     * finally restores the real stream even when the call throws, in which case the exception
     * propagates and the capture is dropped. Trimming removes the trailing newline so plain
     * messages compare exactly.
     */
    private static String printed(Call call) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            call.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString().trim();
    }

    /**
     * force true lets a start go ahead while another job runs; every instance reuses the shared
     * admin and HTTP clients.
     */
    private static OnDemandAuditJobOrchestrator orchestrator(boolean force) {
        return new OnDemandAuditJobOrchestrator(force, false, adminClient, httpClient);
    }

    /**
     * Start output holds a failed and a success array; when failed is not empty the whole document
     * becomes the assertion message, and the job id comes from the first success entry.
     */
    private static int startedJob(Call start) throws Exception {
        JsonNode started = MAPPER.readTree(printed(start));
        assertEquals(0, started.get("failed").size(), started.toString());
        return started.get("success").get(0).get("jobId").asInt();
    }

    /**
     * Optional.empty() asks for every broker, and false asks for the summary rather than
     * per-partition detail.
     */
    private static JsonNode summary(int jobId) throws Exception {
        return MAPPER.readTree(printed(() -> orchestrator(false).getAuditJobStatus(Optional.empty(), false, jobId)));
    }

    /**
     * The config names orders 0 and 2 and payments with an empty list, and 4 requested = 2 + 2
     * shows the empty list means every payments partition. Broker 1 gives 5 = 3 + 2, all
     * partitions of the one broker; the cluster's detail lists those 5, orders first, the last
     * still IN_PROGRESS.
     */
    @Test
    void jobsStartOnThePartitionsAConfigOrTheOptionsName() throws Exception {
        OnDemandAuditJobOrchestrator forced = orchestrator(true);
        Path config = Files.writeString(dir.resolve("partitions.json"),
                "[{\"topicName\":\"orders\",\"partitions\":[0,2]},{\"topicName\":\"payments\",\"partitions\":[]}]");
        assertEquals(4, summary(startedJob(() -> forced.startOnDemandAuditJobBasedOnConfig(config.toString())))
                .get("topicPartitionsRequested").asInt());
        assertEquals(3, summary(startedJob(() -> forced.startOnDemandAuditJobForTopic("orders")))
                .get("topicPartitionsRequested").asInt());
        assertEquals(1, summary(startedJob(() -> forced.startOnDemandJobForTopicPartition("orders", Set.of(1))))
                .get("topicPartitionsRequested").asInt());
        assertEquals(1, summary(startedJob(() -> forced.startOnDemandJobForTopicPartitionOnBroker("payments", Set.of(0), 1)))
                .get("topicPartitionsRequested").asInt());
        assertEquals(5, summary(startedJob(() -> forced.startOnDemandAuditJobForBroker(1)))
                .get("topicPartitionsRequested").asInt());
        int cluster = startedJob(forced::startOnDemandAuditJobForCluster);
        JsonNode detail = MAPPER.readTree(printed(() -> orchestrator(false).getAuditJobStatus(Optional.empty(), true, cluster)));
        assertEquals("orders", detail.get("success").get(0).get("topicName").asText());
        assertEquals(5, detail.get("success").size());
        assertEquals("IN_PROGRESS", detail.get("success").get(4).get("status").asText());
    }

    /**
     * The refusal names the running job's id; a forced start then gets a different id.
     */
    @Test
    void aSecondStartWhileAJobRunsIsRefusedUnlessForced() throws Exception {
        int running = startedJob(() -> orchestrator(true).startOnDemandAuditJobForTopic("orders"));
        JsonNode refused = MAPPER.readTree(printed(() -> orchestrator(false).startOnDemandAuditJobForTopic("payments")));
        assertEquals("Already existing job " + running + ". Please wait for job to complete or use --force to start a new job",
                refused.get("failed").get(0).get("message").asText());
        assertNotEquals(running, startedJob(() -> orchestrator(true).startOnDemandAuditJobForTopic("payments")));
    }

    @Test
    void theStatusOfAJobForTheClusterABrokerAndEachPartition() throws Exception {
        int job = startedJob(() -> orchestrator(true).startOnDemandJobForTopicPartition("orders", Set.of(0, 2)));
        JsonNode summary = summary(job);
        assertEquals("IN_PROGRESS", summary.get("status").asText());
        assertEquals("[\"127.0.0.1\"]", summary.get("brokersSuccess").toString());

        // Status for one broker is printed after a Status: prefix, which must be cut off before
        // parsing.
        String broker = printed(() -> orchestrator(false).getAuditJobStatus(Optional.of(1), false, job));
        assertEquals(2, MAPPER.readTree(broker.substring("Status: ".length())).get("topicPartitionsRequested").asInt());

        // Detail has one entry per requested partition; the second is orders partition 2 on the
        // broker's address.
        JsonNode detail = MAPPER.readTree(printed(() -> orchestrator(false).getAuditJobStatus(Optional.empty(), true, job)));
        assertEquals(2, detail.get("success").size());
        assertEquals("orders", detail.get("success").get(1).get("topicName").asText());
        assertEquals(2, detail.get("success").get(1).get("partition").asInt());
        assertEquals("127.0.0.1", detail.get("success").get(1).get("broker").asText());

        // An unknown job id prints a plain message, not JSON.
        assertEquals("Audit job 42 not found.", printed(() -> orchestrator(false).getAuditJobStatus(Optional.of(1), false, 42)));
    }

    @Test
    void stoppedJobsShowAborted() throws Exception {
        int job = startedJob(() -> orchestrator(true).startOnDemandAuditJobForTopic("orders"));
        // Stop reports each broker it reached in success; the job started just before then reads
        // ABORTED.
        JsonNode stopped = MAPPER.readTree(printed(() -> orchestrator(false).stopAuditJobs()));
        assertEquals("[\"127.0.0.1\"]", stopped.get("success").toString());
        assertEquals("ABORTED", summary(job).get("status").asText());
    }

    @Test
    void anUnknownBrokerOrTopicIsReported() throws Exception {
        // The unknown-broker path ends in Exit; throwing instead keeps the JVM alive and lets
        // assertThrows catch it, while the message printed before the exit is still captured.
        Exit.setExitProcedure((statusCode, message) -> {
            throw new IllegalStateException("exit " + statusCode);
        });
        try {
            assertEquals("Broker 7 not found.", printed(() -> assertThrows(IllegalStateException.class,
                    () -> orchestrator(false).startOnDemandAuditJobForBroker(7))));
        } finally {
            // Restores normal exit so later tests are not affected.
            Exit.resetExitProcedure();
        }
        // An unknown topic fails inside the admin client future, so it surfaces as an
        // ExecutionException wrapping UnknownTopicOrPartitionException.
        ExecutionException missing = assertThrows(ExecutionException.class,
                () -> orchestrator(false).startOnDemandAuditJobForTopic("nosuch"));
        assertInstanceOf(UnknownTopicOrPartitionException.class, missing.getCause());
    }
}

/*
 * Stand-in for the vendor broker's internal durability audit REST endpoint, on 127.0.0.1: it keeps
 * one current audit job (its id, the requested topic partitions, its status) and answers a start
 * (POST, a new job, or the running one's id with newJob false unless forced), a status (POST,
 * counts computed from the job's requested partitions, each partition's status when detail is
 * asked) and a stop (GET, the running job aborted), as {"data":{"attributes":{...}}}. A start
 * with no partitions covers every partition of every topic of the broker it stands beside, asked
 * of that broker with an admin client. It audits no data: each requested partition counts as
 * scanned a fixed time after the job started.
 *
 * Usage: DurabilityAuditRestServer [port, 9080] [milliseconds a partition takes, 60000]
 *        [the broker's bootstrap server, localhost:9072]
 */
package kafka.durability.audit;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AdminClientConfig;

public class DurabilityAuditRestServer implements AutoCloseable {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final long msPerPartition;
    private final Admin admin;
    private Job job;

    public DurabilityAuditRestServer(int port, long msPerPartition, String bootstrapServers) throws IOException {
        this.msPerPartition = msPerPartition;
        Properties props = new Properties();
        props.put(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        admin = Admin.create(props);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/audit/start", exchange -> answer(exchange, start(MAPPER.readTree(exchange.getRequestBody()))));
        server.createContext("/v1/audit/status", exchange -> answer(exchange, status(MAPPER.readTree(exchange.getRequestBody()))));
        server.createContext("/v1/audit/stop", exchange -> answer(exchange, stop()));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new DurabilityAuditRestServer(args.length > 0 ? Integer.parseInt(args[0]) : 9080,
                args.length > 1 ? Long.parseLong(args[1]) : 60_000, args.length > 2 ? args[2] : "localhost:9072");
    }

    private synchronized ObjectNode start(JsonNode request) {
        ObjectNode attributes = MAPPER.createObjectNode().put(DurabilityAuditConstants.STATUS(), 1);
        if (job != null && job.status().equals(DurabilityAuditConstants.AUDIT_JOB_STATUS_IN_PROGRESS())
                && !request.path("forceStart").asBoolean()) {
            return attributes.put("newJob", false).put(DurabilityAuditConstants.JOB_ID(), job.jobId);
        }
        if (job != null)
            job.abort();
        job = new Job(request);
        return attributes.put("newJob", true).put(DurabilityAuditConstants.JOB_ID(), job.jobId);
    }

    private synchronized ObjectNode status(JsonNode request) {
        ObjectNode attributes = MAPPER.createObjectNode();
        if (job == null)
            return attributes.put(DurabilityAuditConstants.JOB_ID(), -1);
        int requested = job.partitions.size();
        int scanned = job.scanned();
        attributes.put(DurabilityAuditConstants.JOB_ID(), job.jobId)
                .put(DurabilityAuditConstants.STATUS(), job.status())
                .put(DurabilityAuditConstants.TOPIC_PARTITIONS_REQUESTED(), requested)
                .put(DurabilityAuditConstants.TOPIC_PARTITIONS_SCANNED(), scanned)
                .put(DurabilityAuditConstants.TOPIC_PARTITIONS_SCANNED_SUCCESS(), scanned)
                .put(DurabilityAuditConstants.TOPIC_PARTITIONS_SKIPPED(), 0)
                .put(DurabilityAuditConstants.TOTAL_TIER_COMPACTED_PARTITIONS_REQUESTED(), job.compactionCheck ? requested : 0)
                .put(DurabilityAuditConstants.TOTAL_GAP_COUNT_ACROSS_PARTITIONS(), 0)
                .put(DurabilityAuditConstants.TOTAL_OFFSET_COUNT_ACROSS_PARTITIONS(), 0);
        if (request.path("detail").asBoolean()) {
            List<ObjectNode> partitions = new ArrayList<>();
            for (int i = 0; i < requested; i++) {
                String[] partition = job.partitions.get(i);
                partitions.add(MAPPER.createObjectNode().put("topicName", partition[0])
                        .put("partition", Integer.parseInt(partition[1]))
                        .put("status", i < scanned ? DurabilityAuditConstants.AUDIT_JOB_STATUS_COMPLETED() : job.status()));
            }
            attributes.putArray("partitionStatusList").addAll(partitions);
        }
        return attributes;
    }

    private synchronized ObjectNode stop() {
        if (job != null)
            job.abort();
        return MAPPER.createObjectNode().put(DurabilityAuditConstants.STATUS(), job == null ? 0 : 1);
    }

    private static void answer(HttpExchange exchange, ObjectNode attributes) throws IOException {
        ObjectNode body = MAPPER.createObjectNode();
        body.putObject("data").set("attributes", attributes);
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        admin.close();
    }

    /** Every partition of every topic of the broker, by topic. */
    private Map<String, TreeSet<Integer>> brokerPartitions() {
        Map<String, TreeSet<Integer>> byTopic = new TreeMap<>();
        try {
            admin.describeTopics(admin.listTopics().names().get()).allTopicNames().get().forEach((topic, description) ->
                    description.partitions().forEach(partition ->
                            byTopic.computeIfAbsent(topic, key -> new TreeSet<>()).add(partition.partition())));
        } catch (ExecutionException | InterruptedException e) {
            throw new IllegalStateException("Unable to describe the broker's topics", e);
        }
        return byTopic;
    }

    /** A job on the requested partitions, or all the broker's when none are, in topic and partition order. */
    private final class Job {
        final int jobId;
        final boolean compactionCheck;
        final List<String[]> partitions = new ArrayList<>();
        final long startMs = System.currentTimeMillis();
        Integer scannedWhenAborted;

        Job(JsonNode request) {
            jobId = request.path("jobId").asInt();
            compactionCheck = request.path("compactionCheckNeeded").asBoolean();
            Map<String, TreeSet<Integer>> byTopic = request.path("topicPartitions").isEmpty() ? brokerPartitions()
                    : new TreeMap<>();
            request.path("topicPartitions").fields().forEachRemaining(topic -> {
                TreeSet<Integer> numbers = byTopic.computeIfAbsent(topic.getKey(), key -> new TreeSet<>());
                topic.getValue().forEach(partition -> numbers.add(partition.asInt()));
            });
            byTopic.forEach((topic, numbers) -> numbers.forEach(number ->
                    partitions.add(new String[] {topic, String.valueOf(number)})));
        }

        int scanned() {
            return scannedWhenAborted != null ? scannedWhenAborted
                    : (int) Math.min(partitions.size(), (System.currentTimeMillis() - startMs) / msPerPartition);
        }

        String status() {
            if (scannedWhenAborted != null)
                return DurabilityAuditConstants.AUDIT_JOB_STATUS_ABORTED();
            return scanned() == partitions.size() ? DurabilityAuditConstants.AUDIT_JOB_STATUS_COMPLETED()
                    : DurabilityAuditConstants.AUDIT_JOB_STATUS_IN_PROGRESS();
        }

        void abort() {
            if (status().equals(DurabilityAuditConstants.AUDIT_JOB_STATUS_IN_PROGRESS()))
                scannedWhenAborted = scanned();
        }
    }
}

/*
 * Starts, stops and queries on-demand durability audit jobs across a Kafka cluster from the
 * command line, printing every result to standard output as pretty JSON. The admin client finds
 * brokers through describeCluster, and for topic-scoped work it finds each selected partition's
 * leader and replicas through describeTopics. Each broker is then sent one HTTP request on its
 * internal REST port. Each reply's "data"/"attributes" JSON is folded into a success/failed or
 * summary object. One random job id is drawn per start call and shared by every broker in it, so a
 * later status query with that id can match replies from all of them. A missing file, broker or
 * topic-partition combination ends the process through Exit.exit(0).
 */
package kafka.durability.ondemand;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import kafka.durability.audit.DurabilityAuditConstants;
import kafka.restore.schedulers.RetryableException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.DescribeClusterResult;
import org.apache.kafka.clients.admin.TopicDescription;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.TopicPartitionInfo;
import org.apache.kafka.common.utils.Exit;
import org.apache.kafka.common.utils.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to orchestrate an audit job involving multiple brokers.
 * Single job orchestration can be triggered here.
 * This also exposes APIs to stop the job and get job status for single/ multiple jobs
 */
public class OnDemandAuditJobOrchestrator {

    private static final Logger LOGGER = LoggerFactory.getLogger(OnDemandAuditJobOrchestrator.class);
    private final Gson gson;
    /**
     * Boxed flags passed unchanged into every StartAuditJobRequest this instance builds; this
     * class never reads them.
     */
    private final Boolean forceStart;
    private final Boolean compactionCheckNeeded;
    /**
     * Used only for describeCluster and describeTopics; each call blocks on its future, so admin
     * failures surface as ExecutionException to the public methods.
     */
    private final AdminClient adminClient;
    /**
     * One client is shared by all requests; each response is closed in the request method's
     * finally block, but the client itself stays open for later calls.
     */
    private final CloseableHttpClient httpClient;
    /**
     * Only reached through getAdminClient, so it is used only by the two-argument constructor.
     */
    private static final String DEFAULT_BOOTSTRAP_SERVER = "localhost:9072";
    /**
     * Appended to every broker host by getBrokerUrl; it is a REST port, not a Kafka listener port.
     */
    private static final int KAFKA_INTERNAL_REST_SERVER_PORT = 9080;

    /**
     * Serves both to read broker reply bodies with readTree and to pretty-print the aggregated
     * result objects.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Added in getBrokerUrl and stripped again by its length when a broker label is derived from a
     * URL.
     */
    private static final String HTTP_PREFIX = "http://";
    private static final Time TIME = Time.SYSTEM;

    /**
     * Builds its own clients: an admin client bootstrapped from localhost:9072 and an HTTP client
     * from OnDemandAuditJobUtil.
     */
    public OnDemandAuditJobOrchestrator(Boolean forceStart, Boolean compactionCheckNeeded) {
        this(forceStart, compactionCheckNeeded, getAdminClient(), OnDemandAuditJobUtil.buildHttpClient());
    }

    /**
     * Stores the given clients as they are; the Gson instance is used only to parse the
     * topic-partition config file.
     */
    public OnDemandAuditJobOrchestrator(Boolean forceStart, Boolean compactionCheckNeeded, AdminClient adminClient, CloseableHttpClient httpClient) {
        this.forceStart = forceStart;
        this.compactionCheckNeeded = compactionCheckNeeded;
        this.adminClient = adminClient;
        this.gson = new Gson();
        this.httpClient = httpClient;
    }

    /**
     * This method is used to start audit jobs based on topic partition config
     * @param topicPartitionConfigFile config file containing the topic partition list
     */
    public void startOnDemandAuditJobBasedOnConfig(String topicPartitionConfigFile) throws ExecutionException, InterruptedException, JsonProcessingException {
        // Drawn once before any request so that every broker in this run receives the same id.
        int currentJobId = getRandomAuditJobId();
        LOGGER.debug("Parsing topicPartitionConfigFile at: {}", topicPartitionConfigFile);
        // A missing file exits the process here, before any broker is contacted.
        Map<String, Set<Integer>> topicPartitionConfigMap = parseTopicPartitionConfigFile(topicPartitionConfigFile);

        LOGGER.debug("Generating brokerTopicPartitionConfig");
        // No broker filter, so every leader and replica host of each selected partition becomes a
        // key of the result.
        Map<String, Map<String, Set<Integer>>> brokerTopicPartitionConfig = generateBrokerPartitionMapping(topicPartitionConfigMap, Optional.empty());

        LOGGER.debug("Generated brokerTopicPartitionConfig. Will start audit jobs on {} brokers", brokerTopicPartitionConfig.size());
        StartAuditJobResponse startAuditJobResponse = new StartAuditJobResponse();
        // Keys are broker URLs, so each host gets exactly one request carrying all of its topics
        // and partitions.
        for (String brokerUrl : brokerTopicPartitionConfig.keySet()) {
            String response = startOnDemandAuditJob(new StartAuditJobRequest(brokerUrl, brokerTopicPartitionConfig.get(brokerUrl), currentJobId, forceStart, compactionCheckNeeded));
            parseStartAuditJobResponse(startAuditJobResponse, response, brokerUrl.split("\\.")[0].substring(HTTP_PREFIX.length()));
        }
        // Results are only printed; nothing is returned to the caller.
        System.out.println(OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(startAuditJobResponse));
    }

    /**
     * This method is used to start audit job on each broker of the cluster
     */
    public void startOnDemandAuditJobForCluster() throws ExecutionException, InterruptedException, JsonProcessingException {
        int currentJobId = getRandomAuditJobId();
        // Every node reported by the cluster gets a request, whether or not it hosts any
        // partition.
        DescribeClusterResult describeClusterResult = adminClient.describeCluster();
        StartAuditJobResponse startAuditJobResponse = new StartAuditJobResponse();
        for (Node node : describeClusterResult.nodes().get()) {
            // An empty topic-partition map is sent here rather than a computed mapping, and the
            // label is the raw host. This differs from the URL-derived labels of the config and
            // topic paths.
            String response = startOnDemandAuditJob(new StartAuditJobRequest(getBrokerUrl(node.host()), Collections.emptyMap(), currentJobId, forceStart, compactionCheckNeeded));
            parseStartAuditJobResponse(startAuditJobResponse, response, node.host());
        }
        System.out.println(OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(startAuditJobResponse));
    }

    /**
     * This method is used to start audit job based on the brokerId
     */
    public void startOnDemandAuditJobForBroker(int brokerId) throws ExecutionException, InterruptedException, JsonProcessingException {
        // The id is drawn even when the broker turns out to be absent and nothing is sent.
        int currentJobId = getRandomAuditJobId();
        DescribeClusterResult describeClusterResult = adminClient.describeCluster();
        boolean brokerIdFound = false;
        StartAuditJobResponse startAuditJobResponse = new StartAuditJobResponse();
        // Linear scan over cluster nodes; the break stops after the first node with a matching id.
        for (Node node : describeClusterResult.nodes().get()) {
            if (brokerId != node.id()) {
                continue;
            }
            brokerIdFound = true;
            String response = startOnDemandAuditJob(new StartAuditJobRequest(getBrokerUrl(node.host()), Collections.emptyMap(), currentJobId, forceStart, compactionCheckNeeded));
            parseStartAuditJobResponse(startAuditJobResponse, response, node.host());
            System.out.println(OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(startAuditJobResponse));
            break;
        }
        // Prints the message rather than logging it, then exits with status 0, so the exit code is
        // the same as for a successful run.
        if (!brokerIdFound) {
            String message = String.format("Broker %d not found.",  brokerId);
            System.out.println(message);
            Exit.exit(0);
        }
    }

    /**
     * This method us used to start audit job on each replica broker of the topic
     */
    public void startOnDemandAuditJobForTopic(String topicName) throws ExecutionException, InterruptedException, JsonProcessingException {
        // An empty set acts as a wildcard in generateBrokerPartitionMapping, selecting every
        // partition of the topic.
        startOnDemandJobForTopicPartition(topicName, new HashSet<>());
    }

    /**
     * This method is used to start audit job for a topic partition.
     * If partitionsToAudit is empty, it is treated as wildcard and it will start audit job on all partitions of the topic
     */
    public void startOnDemandJobForTopicPartition(String topicName, Set<Integer> partitionsToAudit) throws ExecutionException, InterruptedException, JsonProcessingException {
        int currentJobId = getRandomAuditJobId();
        Map<String, Set<Integer>> topicPartitionMap = new HashMap<>();
        // The caller's set goes into the map as is. A null set would throw NullPointerException at
        // the isEmpty check during mapping.
        topicPartitionMap.put(topicName, partitionsToAudit);
        // If the topic cannot be described, for example because it does not exist, the blocking
        // get throws ExecutionException before any request is sent.
        Map<String, Map<String, Set<Integer>>> brokerTopicPartitionConfig = generateBrokerPartitionMapping(topicPartitionMap, Optional.empty());
        StartAuditJobResponse startAuditJobResponse = new StartAuditJobResponse();
        for (String brokerUrl : brokerTopicPartitionConfig.keySet()) {
            String response = startOnDemandAuditJob(new StartAuditJobRequest(brokerUrl, brokerTopicPartitionConfig.get(brokerUrl), currentJobId, forceStart, compactionCheckNeeded));
            parseStartAuditJobResponse(startAuditJobResponse, response, brokerUrl.split("\\.")[0].substring(HTTP_PREFIX.length()));
        }
        System.out.println(OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(startAuditJobResponse));
    }

    /**
     * This method is used to start audit job for a topic partition on a given broker.
     * If the broker is neither the leader nor a replica of the given topic partitions, no audit job is started
     */
    public void startOnDemandJobForTopicPartitionOnBroker(String topicName, Set<Integer> partitionsToAudit, int brokerId) throws ExecutionException, InterruptedException, JsonProcessingException {
        int currentJobId = getRandomAuditJobId();
        Map<String, Set<Integer>> topicPartitionMap = new HashMap<>();
        topicPartitionMap.put(topicName, partitionsToAudit);
        // Only the leader or replicas whose id equals brokerId pass the filters. Since they all
        // share that node's host, the map has at most one broker URL key.
        Map<String, Map<String, Set<Integer>>> brokerTopicPartitionConfig = generateBrokerPartitionMapping(topicPartitionMap, Optional.of(brokerId));
        // Empty when the broker neither leads nor replicates any selected partition, or when none
        // of the given partition numbers exists in the topic.
        if (brokerTopicPartitionConfig.isEmpty()) {
            String message = String.format("Invalid combination for broker %d, topicName %s and partition %s", brokerId, topicName, partitionsToAudit);
            System.out.println(message);
            Exit.exit(0);
        } else {
            StartAuditJobResponse startAuditJobResponse = new StartAuditJobResponse();
            for (String brokerUrl : brokerTopicPartitionConfig.keySet()) {
                // This loop runs at most once, because of the broker filter above.
                String response = startOnDemandAuditJob(new StartAuditJobRequest(brokerUrl, brokerTopicPartitionConfig.get(brokerUrl), currentJobId, forceStart, compactionCheckNeeded));
                parseStartAuditJobResponse(startAuditJobResponse, response, brokerUrl.split("\\.")[0].substring(HTTP_PREFIX.length()));
            }
            System.out.println(OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(startAuditJobResponse));
        }
    }

    /**
     * This method is used to get audit job status. Based on the params, different response is returned.
     * If no broker is provided, each broker is queried for job status. If broker id is specified, then job
     * status is fetched for that broker only
     */
    public void getAuditJobStatus(Optional<Integer> brokerId, boolean detail, int auditJobId) throws ExecutionException, InterruptedException, IOException {
        // Fetched once and reused by both branches; the node list is read through a blocking get.
        DescribeClusterResult describeClusterResult = adminClient.describeCluster();
        if (brokerId.isPresent()) {
            boolean brokerFound = false;
            GetAuditJobStatusDetail getAuditJobStatusDetail = new GetAuditJobStatusDetail();
            for (Node node : describeClusterResult.nodes().get()) {
                // Unboxes the Optional on each comparison; only the first matching node is
                // queried, because of the break below.
                if (node.id() != brokerId.get()) {
                    continue;
                }
                brokerFound = true;
                // Throws RetryableException on a transport failure, which ends this method. On a
                // non-200 status it returns null instead.
                String response = getAuditJobStatus(new GetAuditJobStatusRequest(getBrokerUrl(node.host()), detail, node.host()));
                if (detail) {
                    // In detail mode the reply is folded into the per-partition success/failed
                    // lists before printing.
                    parseGetAuditJobStatusDetail(getAuditJobStatusDetail, response, node.host(), auditJobId);
                    System.out.println(OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(getAuditJobStatusDetail));
                } else {
                    if (response != null) {
                        // A broker reply carries a single job id in its attributes, so a broker
                        // whose current job differs is reported as not having the requested job.
                        JsonNode rootNode = OBJECT_MAPPER.readTree(response).get("data").get("attributes");
                        if (rootNode.get(DurabilityAuditConstants.JOB_ID()).asInt() == auditJobId) {
                            // Prints the broker's whole attributes node unchanged when the ids
                            // match.
                            System.out.println("Status: " + rootNode.toPrettyString());
                        } else {
                            System.out.printf("Audit job %d not found.%n", auditJobId);
                        }
                    } else {
                        System.out.printf("Unable to get audit job status for: %d. Please try after some time", brokerId.get());
                    }
                }
                break;
            }
            if (!brokerFound) {
                // Logs at error level rather than printing, then exits with status 0.
                LOGGER.error("broker {} not found", brokerId);
                Exit.exit(0);
            }
        } else {
            // Seeded with COMPLETED because mergeAuditJobStatus replaces COMPLETED with the next
            // broker's status. The first matching broker therefore sets the status, and with no
            // matching broker it stays COMPLETED.
            GetAuditJobStatusResponseSummary summary = new GetAuditJobStatusResponseSummary(auditJobId, DurabilityAuditConstants.AUDIT_JOB_STATUS_COMPLETED());
            GetAuditJobStatusDetail getAuditJobStatusDetail = new GetAuditJobStatusDetail();
            // Queries every node in turn; a RetryableException from any of them aborts the loop
            // before anything is printed.
            for (Node node : describeClusterResult.nodes().get()) {
                String response = getAuditJobStatus(new GetAuditJobStatusRequest(getBrokerUrl(node.host()), detail, node.host()));
                if (detail) {
                    parseGetAuditJobStatusDetail(getAuditJobStatusDetail, response, node.host(), auditJobId);
                    // Detail replies go only into the detail object; the continue skips the
                    // summary for this broker.
                    continue;
                }
                // A null reply marks the broker failed. A reply for a different job id adds the
                // broker to neither list.
                updateAuditJobStatusSummary(node.host(), response, summary, auditJobId);
            }
            if (!detail) {
                System.out.println(OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(summary));
            } else {
                System.out.println(OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(getAuditJobStatusDetail));
            }
        }
    }

    /**
     * This method is used to stop the audit jobs on every broker of the cluster
     */
    public void stopAuditJobs() throws ExecutionException, InterruptedException, JsonProcessingException {
        // Stop requests carry no job id; each broker is asked to stop whatever job it is running.
        DescribeClusterResult describeClusterResult = adminClient.describeCluster();
        List<String> success = new ArrayList<>();
        List<String> failed = new ArrayList<>();

        for (Node node : describeClusterResult.nodes().get()) {
            // A transport failure throws RetryableException out of this loop. Later brokers are
            // then never asked, and no partial result is printed.
            String response = stopAuditJob(new StopAuditJobRequest(getBrokerUrl(node.host())));
            if (response != null) {
                // The reply is read only when the HTTP status was 200, since the request method
                // returns null otherwise.
                JsonNode rootNode = OBJECT_MAPPER.readTree(response).get("data").get("attributes");
                int status = rootNode.get(DurabilityAuditConstants.STATUS()).asInt();
                if (status > 0) { // a positive status is success, anything else is an error status
                    success.add(node.host());
                } else {
                    failed.add(node.host());
                }
            } else {
                // A null reply is logged only at debug level but still counted as failed.
                String message = String.format("%s : Unable to stop audit job. Please try after some time", node.host());
                LOGGER.debug(message);
                failed.add(node.host());
            }
        }
        // Both lists hold raw host names, in the order the nodes were visited.
        StopAuditJobResponse stopAuditJobResponse = new StopAuditJobResponse(success, failed);
        System.out.println(OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(stopAuditJobResponse));
    }

    /**
     * This method is used to make HTTP call to Kafka rest layer to get the job status details for given job
     * @return HTTP response body, or null if the broker replied with a non-200 status
     */
    private String getAuditJobStatus(GetAuditJobStatusRequest getAuditJobStatusRequest) {
        // The request is posted to the broker's REST layer. Whatever goes wrong while building or
        // executing it lands in the single catch block below.
        LOGGER.debug("{}: Getting audit job status", getAuditJobStatusRequest.getBrokerUrl());
        CloseableHttpResponse httpResponse = null;
        try {
            HttpPost post = OnDemandAuditJobUtil.buildKafkaHttpRequest(getAuditJobStatusRequest);
            httpResponse = this.httpClient.execute(post);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                LOGGER.debug("{}: Successfully got audit job status on broker", getAuditJobStatusRequest.getBrokerUrl());
                // The body is read before the finally block closes the response; reading it after
                // close would fail.
                return EntityUtils.toString(httpResponse.getEntity());
            } else {
                LOGGER.error(String.format("[%s]: Received non-retryable failure status code, " +
                                "http response error status: %s, http response body: %s.",
                        getAuditJobStatusRequest.getBrokerUrl(), httpResponse.getStatusLine().getStatusCode(),
                        httpResponse.getEntity().toString()));
                // Non-200 replies are not retried here; callers treat null as a per-broker
                // failure.
                return null;
            }
        } catch (Exception e) {
            String errorMessage = String.format("[%s]: Exception getting audit job status, throw retryable " +
                            "exception", getAuditJobStatusRequest.getBrokerUrl());
            LOGGER.error(errorMessage, e);
            // Every exception, including one from building the request or reading the body,
            // becomes an unchecked RetryableException with the original as its cause.
            throw new RetryableException(errorMessage, e);
        } finally {
            // Runs on every path, including the return-null and throw paths, so the connection is
            // released in each case. A close failure is only logged and does not hide the outcome.
            if (httpResponse != null) {
                try {
                    httpResponse.close();
                } catch (IOException e) {
                    LOGGER.error(String.format("[%s]: Received IOException while closing HTTP response after " +
                            "replying to GetAuditJobStatusRequest", getAuditJobStatusRequest.getBrokerUrl()), e);
                }
            }
        }
    }

    /**
     * This method is used to make HTTP call to Kafka rest layer to stop the audit job for a broker url
     * @return HTTP response body, or null if the broker replied with a non-200 status
     */
    private String stopAuditJob(StopAuditJobRequest stopAuditJobRequest) {
        // Same request pattern as the status call, but sent as a GET built by
        // OnDemandAuditJobUtil.
        LOGGER.debug("{}: Attempting to stop audit job for ", stopAuditJobRequest.getBrokerUrl());
        CloseableHttpResponse httpResponse = null;
        try {
            HttpGet get = OnDemandAuditJobUtil.buildKafkaHttpRequest(stopAuditJobRequest);
            httpResponse = this.httpClient.execute(get);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                LOGGER.info("{}: Successfully stopped audit job status on broker", stopAuditJobRequest.getBrokerUrl());
                // The body must still hold a "data"/"attributes" status field, because
                // stopAuditJobs parses it for success.
                return EntityUtils.toString(httpResponse.getEntity());
            } else {
                LOGGER.error(String.format("[%s]: Received non-retryable failure status code, " +
                                "http response error status: %s, http response body: %s.",
                        stopAuditJobRequest.getBrokerUrl(), httpResponse.getStatusLine().getStatusCode(),
                        httpResponse.getEntity().toString()));
                return null;
            }
        } catch (Exception e) {
            String errorMessage = String.format("[%s]: Exception stopping audit job status, throw retryable " +
                            "exception", stopAuditJobRequest.getBrokerUrl());
            LOGGER.error(errorMessage, e);
            // Unchecked, and not caught by stopAuditJobs, so one failing broker ends the whole
            // stop run.
            throw new RetryableException(errorMessage, e);
        } finally {
            if (httpResponse != null) {
                try {
                    httpResponse.close();
                } catch (IOException e) {
                    LOGGER.error(String.format("[%s]: Received IOException while closing HTTP response after " +
                            "replying to StopAuditJobRequest", stopAuditJobRequest.getBrokerUrl()), e);
                }
            }
        }
    }

    /**
     * This method is used to start on demand audit job for the broker
     * @return HTTP response body, or null if the broker replied with a non-200 status
     */
    private String startOnDemandAuditJob(StartAuditJobRequest startAuditJobRequest) {
        // Logs the shared job id so per-broker attempts of one run can be correlated.
        LOGGER.debug("{}: Starting audit job with id {}", startAuditJobRequest.getBrokerUrl(), startAuditJobRequest.getJobId());
        CloseableHttpResponse httpResponse = null;
        try {
            HttpPost post = OnDemandAuditJobUtil.buildKafkaHttpRequest(startAuditJobRequest);
            httpResponse = this.httpClient.execute(post);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                LOGGER.info("{}: Successfully started audit job on broker", startAuditJobRequest.getBrokerUrl());
                // A 200 reply can still report failure or an existing job;
                // parseStartAuditJobResponse decides from its status and newJob fields.
                return EntityUtils.toString(httpResponse.getEntity());
            } else {
                LOGGER.error(String.format("[%s]: Received non-retryable failure status code, " +
                                "http response error status: %s, http response body: %s.",
                        startAuditJobRequest.getBrokerUrl(), httpResponse.getStatusLine().getStatusCode(),
                        httpResponse.getEntity().toString()));
                return null;
            }
        } catch (Exception e) {
            String errorMessage = String.format("[%s]: Exception starting audit job, throw retryable " +
                            "exception", startAuditJobRequest.getBrokerUrl());
            LOGGER.error(errorMessage, e);
            // Not caught by any start method, so brokers after a transport failure get no request
            // and no summary is printed.
            throw new RetryableException(errorMessage, e);
        } finally {
            if (httpResponse != null) {
                try {
                    httpResponse.close();
                } catch (IOException e) {
                    LOGGER.error(String.format("[%s]: Received IOException while closing HTTP response after " +
                            "replying to StartAuditJobRequest", startAuditJobRequest.getBrokerUrl()), e);
                }
            }
        }
    }

    /**
     * This method is used to parse config file containing topic partition config.
     * Sample config
     * [
     *   {
     *      "topicName" : "T1",
     *      "partitions" : [1, 2, 3, 4, 5]
     *   },
     *   {
     *      "topicName" : "T2",
     *      "partitions" : [1, 2, 3, 4, 5]
     *   }
     * ]
     * If partitions list under a topic is empty, audit jobs will be triggered for all partitions for that topic.
     * @param topicPartitionConfigFile path to config file
     * @return map of String to topic names and Set of Integers as partition numbers
     */
    private Map<String, Set<Integer>> parseTopicPartitionConfigFile(String topicPartitionConfigFile) {
        Map<String, Set<Integer>> topicPartitionConfigMap = new HashMap<>();
        // try-with-resources closes the JsonReader, and through it the FileReader, even when
        // parsing fails.
        try (JsonReader reader = new JsonReader(new FileReader(topicPartitionConfigFile))) {
            // Gson binds the top-level JSON array into config objects, one per topic entry.
            TopicPartitionConfig[] topicPartitionConfigs = gson.fromJson(reader, TopicPartitionConfig[].class);
            for (TopicPartitionConfig topicPartitionConfig : topicPartitionConfigs) {
                // A topic listed twice keeps only its last entry, because put overwrites. The
                // partition list is copied into a new set, so duplicate numbers collapse.
                topicPartitionConfigMap.put(topicPartitionConfig.getTopicName(), new HashSet<>(topicPartitionConfig.getPartitions()));
            }
        } catch (FileNotFoundException fnfe) {
            LOGGER.error("File {} does not exist", topicPartitionConfigFile, fnfe);
            // Exits with status 0. If the exit call returns, the map built so far is returned
            // below.
            Exit.exit(0);
        } catch (IOException e) {
            // Other I/O failures, such as a read error, propagate unchecked.
            throw new UncheckedIOException(e);
        }
        return topicPartitionConfigMap;
    }

    /**
     * This method is used to generate a broker topic partition mapping to be passed in HTTP request
     * @return broker topic partition mapping
     */
    private Map<String, Map<String, Set<Integer>>> generateBrokerPartitionMapping(Map<String, Set<Integer>> topicPartitionsConfig, Optional<Integer> brokerId) throws ExecutionException, InterruptedException {
        // Result shape: broker URL, then topic name, then partition numbers assigned to that
        // broker.
        Map<String, Map<String, Set<Integer>>> brokerPartitionConfig = new HashMap<>();
        // All requested topics are described in one call; a failure on any topic fails the whole
        // get.
        Map<String, TopicDescription> topicDescriptions = adminClient.describeTopics(topicPartitionsConfig.keySet()).allTopicNames().get();
        for (String topicName : topicDescriptions.keySet()) {
            // Looked up by the described topic name, which matches a requested key, so the set is
            // present.
            Set<Integer> partitionsToAudit = topicPartitionsConfig.get(topicName);
            for (TopicPartitionInfo tpi : topicDescriptions.get(topicName).partitions()) {
                int partition = tpi.partition();
                // An empty set selects every partition; otherwise partition numbers absent from
                // the topic are simply never matched.
                boolean needsAudit = partitionsToAudit.isEmpty() || partitionsToAudit.contains(partition);
                if (needsAudit) {
                    // With no filter the leader is always added; with a filter only a leader whose
                    // id matches is added.
                    if (!brokerId.isPresent() || tpi.leader().id() == brokerId.get()) {
                        brokerPartitionConfig.putIfAbsent(getBrokerUrl(tpi.leader().host()), new HashMap<>());
                        brokerPartitionConfig.get(getBrokerUrl(tpi.leader().host())).putIfAbsent(topicName, new HashSet<>());
                        brokerPartitionConfig.get(getBrokerUrl(tpi.leader().host())).get(topicName).add(partition);
                    }
                    // The leader is normally also a replica, so it is added twice to the same set,
                    // and the HashSet keeps one copy. Example: partition 0 with leader 1 and
                    // replicas 1, 2, 3 maps topic to {0} under the URLs of hosts 1, 2 and 3; with
                    // brokerId 2 only host 2's URL appears.
                    for (Node replica : tpi.replicas()) {
                        if (brokerId.isPresent() && replica.id() != brokerId.get()) {
                            continue;
                        }
                        // putIfAbsent creates the nested map and set only on first use, so later
                        // partitions accumulate in the same set.
                        brokerPartitionConfig.putIfAbsent(getBrokerUrl(replica.host()), new HashMap<>());
                        brokerPartitionConfig.get(getBrokerUrl(replica.host())).putIfAbsent(topicName, new HashSet<>());
                        brokerPartitionConfig.get(getBrokerUrl(replica.host())).get(topicName).add(partition);
                    }
                }
            }
        }
        return brokerPartitionConfig;
    }

    private String getBrokerUrl(String host) {
        return HTTP_PREFIX + host + ":" + KAFKA_INTERNAL_REST_SERVER_PORT;
    }

    /**
     * This method returns instance of AdminClient for the kafka cluster
     * @return AdminClient
     */
    private static AdminClient getAdminClient() {
        Properties properties = new Properties();
        // Always bootstraps from the local default address; no other bootstrap list is read here.
        properties.put(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, DEFAULT_BOOTSTRAP_SERVER);
        // Idle connections close after 10 s, and each admin request times out after 5 s.
        properties.put(AdminClientConfig.CONNECTIONS_MAX_IDLE_MS_CONFIG, 10000);
        properties.put(AdminClientConfig.REQUEST_TIMEOUT_MS_CONFIG, 5000);
        return AdminClient.create(properties);
    }

    /**
     * This method returns a random int which can be used as audit job id.
     * @return audit job id
     */
    private int getRandomAuditJobId() {
        // nextInt(1000) yields 0 to 999, and adding 1000 gives ids from 1000 to 1999.
        int min = 1_000;
        // A fresh unseeded Random on each call; separate runs can draw the same id.
        Random r = new Random();
        return r.nextInt(min) + min;
    }

    /**
     * Appends this broker's result to the shared detail object, so calling it once per broker
     * accumulates the whole cluster.
     */
    private void parseGetAuditJobStatusDetail(GetAuditJobStatusDetail getAuditJobStatusDetail,
                                              String response, String broker, int auditJobId) throws IOException {
        if (response != null) {
            // Expects "data", "attributes" and the job id field to be present; a missing node
            // makes a get return null and throws NullPointerException.
            JsonNode rootNode = OBJECT_MAPPER.readTree(response).get("data").get("attributes");
            if (rootNode.get(DurabilityAuditConstants.JOB_ID()).asInt() == auditJobId) {
                List<GetAuditJobStatusDetail.PartitionStatusDetail> partitionStatusDetails =
                        OBJECT_MAPPER.readerFor(new TypeReference<List<GetAuditJobStatusDetail.PartitionStatusDetail>>() {}).readValue(rootNode.get("partitionStatusList"));
                for (GetAuditJobStatusDetail.PartitionStatusDetail partitionStatusDetail : partitionStatusDetails) {
                    // Each entry is tagged with the broker label, because broker replies do not
                    // carry it themselves.
                    partitionStatusDetail.setBroker(broker);
                    getAuditJobStatusDetail.getSuccess().add(partitionStatusDetail);
                }
            } else {
                // A broker whose current job has a different id gets one failed entry rather than
                // per-partition entries.
                String message = String.format("Audit job : %d not found on broker", auditJobId);
                GetAuditJobStatusDetail.PartitionStatusDetailFailed partitionStatusDetailFailed =
                        new GetAuditJobStatusDetail.PartitionStatusDetailFailed(broker, message);
                getAuditJobStatusDetail.getFailed().add(partitionStatusDetailFailed);
            }
        } else {
            // A null reply, meaning a non-200 status, becomes a failed entry with a retry hint.
            getAuditJobStatusDetail.getFailed().add(new GetAuditJobStatusDetail.PartitionStatusDetailFailed(broker, "Unable to get audit job status. Please try after some time"));
        }
    }

    /**
     * Appends one success or failed entry for this broker to the shared response object.
     */
    private void parseStartAuditJobResponse(StartAuditJobResponse startAuditJobResponse, String response, String broker) throws JsonProcessingException {
        if (response != null) {
            JsonNode rootNode = OBJECT_MAPPER.readTree(response).get("data").get("attributes");
            int status = rootNode.get(DurabilityAuditConstants.STATUS()).asInt();
            if (status > 0) { // a positive status is success, anything else is an error status
                // newJob false means the broker kept a job it was already running; no new one was
                // started.
                boolean newJobStarted = rootNode.get("newJob").asBoolean();
                // The job id is the one the broker reports, which for an existing job can differ
                // from the id this run requested.
                int jobId = rootNode.get(DurabilityAuditConstants.JOB_ID()).asInt();
                if (newJobStarted) {
                    startAuditJobResponse.getSuccess().add(new StartAuditJobResponse.SuccessBrokerDetail(broker, jobId));
                } else {
                    // Points the user at force mode, which reaches the broker through the
                    // forceStart flag of the request.
                    String message = String.format("Already existing job %d. Please wait for job to complete or use --force to start a new job", jobId);
                    startAuditJobResponse.getFailed().add(new StartAuditJobResponse.FailedBrokerDetail(broker, message));
                }
            } else {
                // An error status and a null reply produce the same failed message.
                startAuditJobResponse.getFailed().add(new StartAuditJobResponse.FailedBrokerDetail(broker, "Unable to start audit job. Please try after some time"));
            }
        } else {
            startAuditJobResponse.getFailed().add(new StartAuditJobResponse.FailedBrokerDetail(broker, "Unable to start audit job. Please try after some time"));
        }
    }

    /**
     * Folds one broker's status into the running status; ABORTED outranks IN_PROGRESS, which
     * outranks COMPLETED. Example: COMPLETED, IN_PROGRESS, COMPLETED gives COMPLETED, then
     * IN_PROGRESS, then IN_PROGRESS.
     */
    private String mergeAuditJobStatus(int auditJobId, String previousStatus, String newStatus) {
        if (previousStatus.equals(DurabilityAuditConstants.AUDIT_JOB_STATUS_COMPLETED())) {
            // Any value is accepted here, even an unrecognized one; if another broker follows, the
            // next call throws below.
            return newStatus;
        } else if (previousStatus.equals(DurabilityAuditConstants.AUDIT_JOB_STATUS_ABORTED())) {
            // Once aborted, the summary stays aborted whatever later brokers report.
            return DurabilityAuditConstants.AUDIT_JOB_STATUS_ABORTED();
        } else if (previousStatus.equals(DurabilityAuditConstants.AUDIT_JOB_STATUS_IN_PROGRESS())) {
            // IN_PROGRESS changes only to ABORTED; a later COMPLETED or unrecognized status keeps
            // IN_PROGRESS.
            return newStatus.equals(DurabilityAuditConstants.AUDIT_JOB_STATUS_ABORTED()) ?
                    DurabilityAuditConstants.AUDIT_JOB_STATUS_ABORTED() : DurabilityAuditConstants.AUDIT_JOB_STATUS_IN_PROGRESS();
        } else {
            throw new IllegalArgumentException(String.format("[auditJobId:%d] Unrecognized audit job status '%s'",
                    auditJobId, previousStatus));
        }
    }
    /**
     * Accumulates one broker's reply into the cluster summary; it is called once per broker with
     * the same summary object.
     */
    private void updateAuditJobStatusSummary(String broker, String brokerSummaryString, GetAuditJobStatusResponseSummary summary, int requestedJobId) throws JsonProcessingException {
        if (brokerSummaryString != null) {
            JsonNode rootNode = OBJECT_MAPPER.readTree(brokerSummaryString).get("data").get("attributes");
            // Replies for another job id are skipped entirely, so that broker counts toward
            // neither the success list nor the totals.
            if (rootNode.get(DurabilityAuditConstants.JOB_ID()).asInt() == requestedJobId) {
                // Merged before the counters are added; an IllegalArgumentException from the merge
                // leaves this broker out of the summary.
                summary.setStatus(mergeAuditJobStatus(requestedJobId, summary.getStatus(), rootNode.get(DurabilityAuditConstants.STATUS()).asText()));
                summary.getBrokersSuccess().add(broker);
                // Each counter is added to the running total; asInt gives 0 for a non-numeric
                // value, while a missing field throws NullPointerException.
                summary.setTopicPartitionScanned(summary.getTopicPartitionScanned() + rootNode.get(DurabilityAuditConstants.TOPIC_PARTITIONS_SCANNED()).asInt());
                summary.setTopicPartitionScannedSuccess(summary.getTopicPartitionScannedSuccess() + rootNode.get(DurabilityAuditConstants.TOPIC_PARTITIONS_SCANNED_SUCCESS()).asInt());
                summary.setTopicPartitionSkipped(summary.getTopicPartitionSkipped() + rootNode.get(DurabilityAuditConstants.TOPIC_PARTITIONS_SKIPPED()).asInt());
                summary.setTotalTierCompactedPartitionsRequested(summary.getTotalTierCompactedPartitionsRequested() + rootNode.get(DurabilityAuditConstants.TOTAL_TIER_COMPACTED_PARTITIONS_REQUESTED()).asInt());
                summary.setTopicPartitionsRequested(summary.getTopicPartitionsRequested() + rootNode.get(DurabilityAuditConstants.TOPIC_PARTITIONS_REQUESTED()).asInt());
                summary.setTotalGapCountAcrossPartitions(summary.getTotalGapCountAcrossPartitions() + rootNode.get(DurabilityAuditConstants.TOTAL_GAP_COUNT_ACROSS_PARTITIONS()).asInt());
                summary.setTotalOffsetCountAcrossPartitions(summary.getTotalOffsetCountAcrossPartitions() + rootNode.get(DurabilityAuditConstants.TOTAL_OFFSET_COUNT_ACROSS_PARTITIONS()).asInt());
            }
        } else {
            // A null reply adds the broker to the failed list and leaves the status and totals
            // unchanged.
            summary.getBrokersFailed().add(broker);
        }
    }
}

/*
 * After an unclean shutdown, this code checks whether the head of each tier topic partition that
 * this broker has materialized from still exists on that partition's leader, and can fence the
 * affected user partitions. detectDataLossInTierTopicHead first gathers the highest locally
 * materialized offset and epoch for each tier topic partition, then looks up leaders through an
 * admin client. In rounds, it sends OffsetForLeaderEpoch requests grouped by leader, running each
 * group as an OffsetForLeaderEpochTask on a thread pool. validateDataLoss compares each answer
 * with the local values and removes every decided partition from the shared pending map, and
 * rounds repeat until that map is empty or time runs out. Remote endpoints are cached by leader id
 * across rounds and closed at the end, before fenceUserTopicPartitions injects events for the user
 * partitions that reach the lost range.
 */
package kafka.tier.topic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kafka.cluster.BrokerEndPoint;
import kafka.server.BrokerBlockingSender;
import kafka.server.KafkaConfig;
import kafka.server.RemoteLeaderEndPoint;
import kafka.server.RemoteLeaderRequestBuilder;
import kafka.server.ReplicaManager;
import kafka.tier.TopicIdPartition;
import kafka.tier.state.OffsetAndEpoch;
import kafka.tier.state.TierPartitionState;
import kafka.tier.tools.RecoveryUtils;

import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.ExtendedAdmin;
import org.apache.kafka.clients.admin.PartitionResult;
import org.apache.kafka.clients.admin.ReplicaStatusOptions;
import org.apache.kafka.clients.admin.ReplicaStatusResult;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.message.OffsetForLeaderEpochRequestData.OffsetForLeaderPartition;
import org.apache.kafka.common.message.OffsetForLeaderEpochResponseData.EpochEndOffset;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TierTopicDataLossValidator compares the partitions in the tier topic with the OffsetForLeaderEpoch request-
 * response to detect data loss. If the OffsetForLeaderEpoch response leader epoch differs from, or the end offset
 * is not above, the last materialized offset and leader epoch of the corresponding user topic partitions, the
 * tier topic partition is considered to have data loss. If enabled, the affected user topic partitions are fenced.
 */
public class TierTopicDataLossValidator {
    private static final Logger log = LoggerFactory.getLogger(TierTopicDataLossValidator.class);
    /**
     * The total budget is 15 * 60 * 1000 = 900,000 ms. It is only checked after a whole round has
     * finished, so the round in progress can run past it.
     */
    private static final int DATA_LOSS_DETECTION_TIMEOUT_MS = 15 * 60 * 1000;
    /**
     * Upper bound on the pool size. The pool gets min(leaders in the first non-empty round, 10)
     * threads, so 3 leaders give 3 threads and 25 leaders give 10.
     */
    private static final int DATA_LOSS_DETECTION_THREAD_POOL_SIZE_MAX = 10;

    private final TierTopicManagerConfig config;
    private final TierTopic tierTopic;
    private final ReplicaManager replicaManager;
    private final Time time;
    private final Metrics metrics;
    /**
     * Endpoint cache keyed by leader broker id. OffsetForLeaderEpochTask instances fill it from
     * pool threads, and the finally block of the detection run closes every endpoint in it.
     */
    private final Map<Integer, RemoteLeaderEndPoint> brokerToLeaderEndPoint;

    public TierTopicDataLossValidator(TierTopicManagerConfig config,
                                      TierTopic tierTopic,
                                      ReplicaManager replicaManager,
                                      Time time,
                                      Metrics metrics) {
        // This is a concurrent map because several tasks may read and insert endpoints from
        // different pool threads at the same time.
        this.brokerToLeaderEndPoint = new ConcurrentHashMap<>();
        this.config = config;
        this.tierTopic = tierTopic;
        this.replicaManager = replicaManager;
        this.time = time;
        this.metrics = metrics;
    }

    /**
     * Detect data loss in the tier topic partitions at the head of the tier topic. Detection only runs when
     * the broker did not have a clean shutdown. It covers all tier partitions replicas on the broker, even if the
     * partitions are not led by the broker.
     *
     * This implementation sends OffsetForLeaderEpoch requests from the current broker to all leaders (those with
     * a valid node id) of the tier partitions and compares the leader epoch and offset in the response with that
     * of the corresponding user partition. Leaders that are not registered to the metadata cache are skipped.
     *
     * Partitions whose leader returns an error, or whose leader moved, are retried until the timeout.
     *
     * @return true if data loss is detected; false otherwise
     */
    @SuppressWarnings("unchecked")
    boolean detectDataLossInTierTopicHead(Producer<byte[], byte[]> producer) throws InterruptedException {
        // Check if data loss detection config is enabled.
        if (!config.enableTierTopicDataLossDetection) {
            log.info("Skip data loss detection in tier topic as {} is disabled.",
                    KafkaConfig.TierTopicDataLossDetectionEnableProp());
            return false;
        }

        // Validation is only needed after an unclean shutdown.
        if (replicaManager.logManager().hadCleanShutdown()) {
            log.info("Skip data loss detection in tier topic as broker had clean shutdown.");
            return false;
        }
        log.info("Broker did not have clean shutdown. Validating data loss in tier topic head.");

        // Collect the tier topic partitions to validate
        long startTimeMs = time.milliseconds();
        // Each key is a tier topic partition. Each value is the largest offset, with its epoch,
        // among the local user partitions that map to it; partitions drop out of this map as they
        // are decided.
        Map<TopicPartition, OffsetAndEpoch> tierTopicPartitionsToValidate =
                getTierTopicMaxOffsetAndEpochByFtps(tierTopic);
        if (tierTopicPartitionsToValidate.isEmpty()) {
            log.info("Skip data loss detection in tier topic as there are no tier topic partitions "
                    + "to validate.");
            return false;
        }

        // The client is created only after the empty check, so no client is built when there is
        // nothing to validate. A null result means the bootstrap servers were missing from the
        // inter-broker configs.
        ExtendedAdmin adminClient = createAdminClient();
        if (adminClient == null) {
            log.warn("Skip data loss detection in tier topic as admin client is not created.");
            return false;
        }

        // Start data loss detection.
        ExecutorService executorService = null;
        try {
            Map<TopicPartition, Long> dataLossPartitionEndOffset = new HashMap<>();
            // The first leader snapshot serves as the "before" view of the first round.
            Map<TopicPartition, PartitionResult> leaderInfo =
                    getTierTopicPartitionLeaderInfo(tierTopicPartitionsToValidate.keySet(), adminClient);
            while (!tierTopicPartitionsToValidate.isEmpty()) {
                log.info("Try to detect data loss on {} tier topic partitions",
                        tierTopicPartitionsToValidate.size());
                // Requests are rebuilt from the pending map in every round, so partitions already
                // decided are never asked about again.
                Map<Integer, Map<TopicPartition, OffsetForLeaderPartition>> requestByLeader =
                        buildRequests(tierTopicPartitionsToValidate, leaderInfo);
                // The pool is created once, sized from the first round that has requests. In later
                // rounds with more leaders than threads, the extra tasks queue. When no round has
                // requests, nothing is submitted, so the null pool is never used.
                if (executorService == null && !requestByLeader.isEmpty()) {
                    executorService = Executors.newFixedThreadPool(
                            Math.min(requestByLeader.size(), DATA_LOSS_DETECTION_THREAD_POOL_SIZE_MAX));
                }

                List<Future<Map<TopicPartition, EpochEndOffset>>> offsetForLeaderEpochTasks = new ArrayList<>();
                for (Map.Entry<Integer, Map<TopicPartition, OffsetForLeaderPartition>> entry:
                        requestByLeader.entrySet()) {
                    offsetForLeaderEpochTasks.add(executorService.submit(new OffsetForLeaderEpochTask(
                            entry.getKey(), entry.getValue())));
                }

                Map<TopicPartition, EpochEndOffset> epochEndOffsetsResults = new HashMap<>();
                // Each future is awaited in turn. A failed task is only logged, so its partitions
                // get no result this round and stay pending for the next one.
                offsetForLeaderEpochTasks.forEach(f -> {
                    try {
                        epochEndOffsetsResults.putAll(f.get());
                    } catch (Exception e) {
                        log.error("Failed to finish the OffsetForLeaderEpoch task", e);
                    }
                });

                // This second lookup, taken after the responses arrive, is compared with
                // leaderInfo so that answers from a leader that moved mid-round are ignored.
                Map<TopicPartition, PartitionResult> latestLeaderInfo =
                        getTierTopicPartitionLeaderInfo(tierTopicPartitionsToValidate.keySet(), adminClient);
                validateDataLoss(tierTopicPartitionsToValidate, dataLossPartitionEndOffset, epochEndOffsetsResults,
                        leaderInfo, latestLeaderInfo);
                // The "after" view becomes the next round's "before" view, so the next requests go
                // to the newest leaders.
                leaderInfo = latestLeaderInfo;

                // The timeout is checked after validation. A round that decides every partition
                // leaves through the while condition, so it never logs a timeout.
                if (time.milliseconds() - startTimeMs > DATA_LOSS_DETECTION_TIMEOUT_MS) {
                    log.warn("Tier topic data loss detection timed out after {} ms. {} partitions remaining to be "
                                    + "validated: {}",
                            DATA_LOSS_DETECTION_TIMEOUT_MS, tierTopicPartitionsToValidate.size(),
                            tierTopicPartitionsToValidate.keySet());
                    break;
                }
                // Rounds are 15 seconds apart. An interrupt during the sleep surfaces as
                // InterruptedException, which the catch block logs and rethrows after the finally
                // block releases resources.
                Thread.sleep(TimeUnit.SECONDS.toMillis(15));
            }
            // Fencing also runs after a timeout, covering whatever partitions were found to have
            // data loss before the loop stopped.
            fenceUserTopicPartitions(dataLossPartitionEndOffset, producer);
            long durationMs = time.milliseconds() - startTimeMs;
            if (tierTopicPartitionsToValidate.isEmpty()) {
                log.info("Successfully finished detecting data loss in tier topic in {} ms - {} partitions "
                        + "are found to have data loss: {}", durationMs, dataLossPartitionEndOffset.size(),
                        dataLossPartitionEndOffset.keySet());
            } else {
                log.error("Failed to fully detect data loss in all partitions in tier topic head in {} "
                        + "ms, yet {} partitions are found to have data loss: {}", durationMs,
                        dataLossPartitionEndOffset.size(), dataLossPartitionEndOffset.keySet());
            }
            // The result reflects only the partitions found to have data loss. Partitions left
            // undecided after a timeout do not make this true.
            return !dataLossPartitionEndOffset.isEmpty();
        } catch (Exception e) {
            log.error("Failed to detect data loss in tier topic head", e);
            // The exception is rethrown to the caller. The finally block still closes the
            // endpoints, the pool and the admin client.
            throw e;
        } finally {
            // Every endpoint cached so far is closed here, including those whose tasks failed.
            for (RemoteLeaderEndPoint leaderEndPoint : brokerToLeaderEndPoint.values()) {
                leaderEndPoint.close();
            }
            if (executorService != null) {
                executorService.shutdown();
            }
            adminClient.close();
        }
    }

    /**
     * Compare the tuples <leaderAfter, leaderEpoch, highestOffsetAndEpoch, epochEndOffsetResult> of
     * the specified tier topic partition. If any signal of leader movement, no result comparison is done.
     * Validated partitions are removed from partitionToValidate; those with data loss are recorded in
     * dataLossPartitionEndOffset with the end offset from the response.
     */
    void validateDataLoss(Map<TopicPartition, OffsetAndEpoch> partitionToValidate,
                                  Map<TopicPartition, Long> dataLossPartitionEndOffset,
                                  Map<TopicPartition, EpochEndOffset> epochEndOffsetsResMap,
                                  Map<TopicPartition, PartitionResult> leaderInfoBefore,
                                  Map<TopicPartition, PartitionResult> leaderInfoAfter) {
        // Only partitions that got a response are examined. Partitions with no response stay in
        // partitionToValidate and are requested again next round.
        epochEndOffsetsResMap.forEach((tp, epochEndOffset) -> {
            OffsetAndEpoch offsetAndEpochByFtps = partitionToValidate.getOrDefault(tp, OffsetAndEpoch.EMPTY);
            PartitionResult leaderBefore = leaderInfoBefore.getOrDefault(tp,
                    new PartitionResult(Collections.emptyList()));
            PartitionResult leaderAfter = leaderInfoAfter.getOrDefault(tp,
                    new PartitionResult(Collections.emptyList()));
            // Any of these cases leaves the partition pending. One case is a partition no longer
            // in the pending map, which getOrDefault turns into EMPTY. The others are a change of
            // leader id or leader epoch between the two lookups. For example, before shows broker
            // 1 at epoch 5 and after shows broker 1 at epoch 6, so the answer is discarded and the
            // partition is asked again.
            if (offsetAndEpochByFtps == OffsetAndEpoch.EMPTY
                    || leaderBefore.leaderId() != leaderAfter.leaderId()
                    || !leaderBefore.leaderEpoch().equals(leaderAfter.leaderEpoch())) {
                // Has no highest offset or leader movement happened.
            } else if (epochEndOffset.errorCode() != Errors.NONE.code()) {
                // An error response leaves the partition pending, so it is retried in the next
                // round until the timeout.
                log.error("OffsetForLeaderEpoch request to node {} for partition {} returned error code {}",
                        leaderAfter.leaderId(), tp, epochEndOffset.errorCode());
            } else {
                // Remove a (tp, offset) pair once it is validated whether it has data loss.
                partitionToValidate.remove(tp);
                // Take local offset 100 at epoch 5. A response of epoch 5 with end offset 101
                // means no loss. End offset 100 means loss, because the leader's log for that
                // epoch ends before the record at offset 100. Any response epoch other than 5 also
                // counts as loss.
                boolean hasDataLoss =
                        epochEndOffset.leaderEpoch() != offsetAndEpochByFtps.epoch().orElse(-1)
                        || epochEndOffset.endOffset() <= offsetAndEpochByFtps.offset();
                if (hasDataLoss) {
                    // The end offset from the response is stored as the fencing threshold.
                    // fenceUserTopicPartitions fences user partitions whose materialized offset is
                    // at or above it.
                    dataLossPartitionEndOffset.put(tp, epochEndOffset.endOffset());
                    log.error("Data loss detected in partition {}: Leader epoch in the response {}, "
                                    + "leader epoch in the request {}; end offset in response {}, "
                                    + "highest committed offset in request {}",
                                    tp, epochEndOffset.leaderEpoch(), offsetAndEpochByFtps.epoch(),
                                    epochEndOffset.endOffset(), offsetAndEpochByFtps.offset());
                } else {
                    log.debug("No data loss detected in partition {}: Leader epoch in the response {}, "
                                    + "leader epoch in the request {}; end offset in response {}, "
                                    + "highest committed offset in request {}",
                                    tp, epochEndOffset.leaderEpoch(), offsetAndEpochByFtps.epoch(),
                                    epochEndOffset.endOffset(), offsetAndEpochByFtps.offset());
                }
            }
        });
    }

    /**
     * Get the highest locally materialized source offset and epoch for each tier topic partition.
     */
    Map<TopicPartition, OffsetAndEpoch> getTierTopicMaxOffsetAndEpochByFtps(TierTopic tierTopic) {
        // Only tier topic partitions with at least one qualifying local user partition get an
        // entry, so an empty result makes the caller skip detection.
        Map<TopicPartition, OffsetAndEpoch> partitionToOffsetEpoch = new HashMap<>();
        replicaManager.logManager().allLogs().foreach(log -> {
            // Logs that are deleted or stray are skipped, and so are logs without a topic id,
            // since a tier topic partition cannot be computed for them.
            if (!log.isDeleted() && !log.isStray() && log.topicIdPartition().isDefined()) {
                TierPartitionState tierPartitionState = log.tierPartitionState();
                // Only healthy tier states whose materialized offset carries an epoch are kept,
                // because buildRequests needs that epoch for the request.
                if (!tierPartitionState.status().hasError()
                        && tierPartitionState.lastLocalMaterializedSrcOffsetAndEpoch() != OffsetAndEpoch.EMPTY
                        && tierPartitionState.lastLocalMaterializedSrcOffsetAndEpoch().epoch().isPresent()) {
                    TopicPartition tierTopicPartition = tierTopic.toTierTopicPartition(
                            log.topicIdPartition().get());
                    OffsetAndEpoch prevMaxOffsetAndEpoch =
                            partitionToOffsetEpoch.getOrDefault(tierTopicPartition, OffsetAndEpoch.EMPTY);
                    // Multiple user partitions may map to the same tier topic partition.
                    if (tierPartitionState.lastLocalMaterializedSrcOffsetAndEpoch().offset()
                            > prevMaxOffsetAndEpoch.offset()) {
                        // An entry is replaced only by a strictly larger offset. If two user
                        // partitions mapping to one tier partition materialized up to 40 and 70,
                        // the entry ends as 70 with its epoch. With equal offsets, the log seen
                        // first stays.
                        partitionToOffsetEpoch.put(tierTopicPartition,
                                tierPartitionState.lastLocalMaterializedSrcOffsetAndEpoch());
                    }
                }
            }
            // The Scala foreach takes a function that returns a value, so null is returned and
            // ignored.
            return null;
        });
        return partitionToOffsetEpoch;
    }

    ExtendedAdmin createAdminClient() {
        // Detection needs bootstrap servers in the inter-broker client configs. Without them this
        // returns null and the caller skips detection.
        Map<String, Object> interBrokerClientConfigs = config.interBrokerClientConfigs.get();
        if (!interBrokerClientConfigs.isEmpty() && interBrokerClientConfigs.containsKey(
                AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG)) {
            Properties adminClientProps = new Properties();
            adminClientProps.putAll(interBrokerClientConfigs);
            return ExtendedAdmin.create(adminClientProps);
        } else {
            log.warn("Failed to create admin client - cannot resolve bootstrap server.");
            return null;
        }
    }

    /**
     * Request the replica status for the partitions of the tier topic and return PartitionResult
     * with leader information.
     */
    Map<TopicPartition, PartitionResult> getTierTopicPartitionLeaderInfo(Set<TopicPartition> tierTopicPartitions,
                                                                                 ExtendedAdmin adminClient) {
        Map<TopicPartition, PartitionResult> partitionResults = new HashMap<>();
        // One replicaStatus call covers every requested partition and returns a separate future
        // for each.
        ReplicaStatusResult replicaStatusResult = adminClient.replicaStatus(tierTopicPartitions,
                new ReplicaStatusOptions());
        replicaStatusResult.partitionResults().forEach((topicPartition, result) -> {
            PartitionResult partitionResult;
            try {
                // Each future blocks in turn. A failure stores a PartitionResult with no replicas
                // instead of aborting the lookup for the other partitions.
                partitionResult = result.get();
            } catch (Exception e) {
                log.warn("Failed to get PartitionResult for tier topic partition {}", topicPartition, e);
                partitionResult = new PartitionResult(Collections.emptyList());
            }
            partitionResults.put(topicPartition, partitionResult);
        });
        return partitionResults;
    }

    private Map<Integer, Map<TopicPartition, OffsetForLeaderPartition>> buildRequests(
            Map<TopicPartition, OffsetAndEpoch> partitionToValidate,
            Map<TopicPartition, PartitionResult> tierTopicPartitionLeaderInfo) {
        // Requests are grouped by leader id, so each leader gets a single OffsetForLeaderEpoch
        // request that covers all of its partitions.
        Map<Integer, Map<TopicPartition, OffsetForLeaderPartition>> requests = new HashMap<>();
        // The loop walks the leader info rather than the pending map. A pending partition missing
        // from the admin results therefore gets no request in this round.
        tierTopicPartitionLeaderInfo.forEach((tierTopicPartition, partitionResult) -> {
            OffsetAndEpoch offsetAndEpoch = partitionToValidate.getOrDefault(tierTopicPartition,
                    OffsetAndEpoch.EMPTY);
            // Skip partitions without a leader or whose offset and epoch have been removed
            if (partitionResult.leaderId() != -1 && offsetAndEpoch.epoch().isPresent()) {
                // Each entry carries the locally materialized epoch. The leader answers with its
                // end offset for that epoch, which validateDataLoss compares with the local
                // offset.
                requests.computeIfAbsent(partitionResult.leaderId(), v -> new HashMap<>()).put(
                        tierTopicPartition, new OffsetForLeaderPartition()
                                .setPartition(tierTopicPartition.partition())
                                .setLeaderEpoch(offsetAndEpoch.epoch().get()));
            }
        });
        return requests;
    }

    private void fenceUserTopicPartitions(Map<TopicPartition, Long> dataLossPartitionEndOffset,
                                         Producer<byte[], byte[]> producer) {
        // No partition was found to have data loss, so no user log is scanned and no event is
        // produced.
        if (dataLossPartitionEndOffset.isEmpty()) {
            log.debug("No tier topic partition has data loss, no need to fence user topic partitions.");
            return;
        }

        // Do not fence any user partition if the enable config is false.
        if (!config.enableTierTopicFencingDuringDataLoss) {
            log.info("Skip fencing user topic partitions as {} is disabled",
                    KafkaConfig.TierTopicFencingDuringDataLossEnableProp());
            return;
        }

        // Find user partitions to fence using the highest materialized offset
        Map<TopicIdPartition, Long> partitionToFence = new HashMap<>();
        replicaManager.logManager().allLogs().foreach(log -> {
            // These are the same log filters as in getTierTopicMaxOffsetAndEpochByFtps, except
            // that an epoch is not required, because only the offset is compared here.
            if (!log.isStray() && !log.isDeleted() && log.topicIdPartition().isDefined()
                    && !log.tierPartitionState().status().hasError()) {
                long materializedOffset = log.tierPartitionState().lastLocalMaterializedSrcOffsetAndEpoch().offset();
                TopicPartition tierTopicPartition = tierTopic.toTierTopicPartition(
                        log.topicIdPartition().get());
                // if materializedOffset >= endOffset of the tier partition, then we should fence
                long tierTopicPartitionEndOffset = dataLossPartitionEndOffset.getOrDefault(
                        tierTopicPartition, Long.MAX_VALUE);
                // Take a tier partition whose response end offset was 100. A user partition
                // materialized to 120 is fenced at 120, while one at 80 is not, since 80 is below
                // the end offset the leader still has. User partitions of tier partitions without
                // data loss get Long.MAX_VALUE and are never fenced.
                if (materializedOffset >= tierTopicPartitionEndOffset) {
                    partitionToFence.put(log.topicIdPartition().get(), materializedOffset);
                }
            }
            return null;
        });

        log.info("Fencing {} user topic partitions for {} tier topic partitions", partitionToFence.size(),
                dataLossPartitionEndOffset.size());

        // Fence the user topic partitions that have materialized at or beyond the tier partition end offset
        for (Map.Entry<TopicIdPartition, Long> entry: partitionToFence.entrySet()) {
            TopicIdPartition partition = entry.getKey();
            long materializedOffset = entry.getValue();
            try {
                // Events are injected up to one past the user partition's materialized offset. A
                // failure is logged per partition, and the loop goes on with the remaining
                // partitions.
                RecoveryUtils.injectTierTopicEventsUntilOffset(producer, partition, tierTopic.topicName(),
                        tierTopic.numPartitions().getAsInt(), materializedOffset + 1, false);
            } catch (Exception e) {
                log.error("Failed to send tier partition fence event for partition {}", partition, e);
            }
        }
    }

    /**
     * One task covers one leader and that leader's partitions. It runs on the pool and shares the
     * outer brokerToLeaderEndPoint cache with the other tasks.
     */
    class OffsetForLeaderEpochTask implements Callable<Map<TopicPartition, EpochEndOffset>> {
        final int leaderId;
        final Map<TopicPartition, OffsetForLeaderPartition> request;

        OffsetForLeaderEpochTask(int leaderId,
                                 Map<TopicPartition, OffsetForLeaderPartition> request) {
            this.leaderId = leaderId;
            this.request = request;
        }

        @Override
        public Map<TopicPartition, EpochEndOffset> call() throws Exception {
            // The local broker id is used only to name the sender's client id in
            // getLeaderEndPoint.
            RemoteLeaderEndPoint leaderEndPoint = getLeaderEndPoint(config.brokerId, leaderId,
                    brokerToLeaderEndPoint);
            if (leaderEndPoint == null) {
                log.error("Failed to get LeaderEndPoint for node {}", leaderId);
                // An empty result leaves every partition of this leader pending, so they are
                // retried in the next round once the leader may be known.
                return Collections.emptyMap();
            }
            log.debug("Sending OffsetForLeaderEpoch request to node {} for {} partitions: {}",
                    leaderId, request.size(), request);
            // This call blocks until the leader answers. Any exception it throws reaches the
            // Future, where the caller logs it and moves on.
            Map<TopicPartition, EpochEndOffset> result = leaderEndPoint.fetchEpochEndOffsetsAsJava(request);
            log.debug("Completed OffsetForLeaderEpoch request to node {} for {} partitions: {}",
                    leaderId, result.size(), result);
            return result;
        }
    }

    /**
     * Return the cached RemoteLeaderEndPoint for the given leaderId, or create and cache one
     * if the leader is an alive broker.
     */
    RemoteLeaderEndPoint getLeaderEndPoint(int nodeId,
                                                   int leaderId,
                                                   Map<Integer, RemoteLeaderEndPoint> brokerToLeaderEndPoint) {
        // A cached endpoint is returned as is, so each leader keeps one connection across all
        // rounds.
        RemoteLeaderEndPoint leaderEndPoint = brokerToLeaderEndPoint.get(leaderId);
        if (leaderEndPoint != null) {
            return leaderEndPoint;
        }

        // The leader must be alive in the metadata cache on the inter-broker listener. When it is
        // absent, the lookup falls back to Node.noNode().
        Node leaderNode = replicaManager.metadataCache().getAliveBrokerNode(leaderId,
                replicaManager.config().interBrokerListenerName()).getOrElse(() -> Node.noNode());
        // Node.noNode() returns one shared instance, so an identity check is enough to spot a
        // leader that is not registered.
        if (leaderNode == Node.noNode()) {
            log.error("No broker node found for id {} when building RemoteLeaderEndPoint.", leaderId);
            return null;
        }

        BrokerEndPoint brokerEndPoint = new BrokerEndPoint(leaderNode.id(), leaderNode.host(), leaderNode.port());
        // The client id prefix contains both the local and the leader broker ids, which tells one
        // validator connection from another.
        BrokerBlockingSender blockingSender = new BrokerBlockingSender(brokerEndPoint,
                replicaManager.config(), metrics, time, -1, String.format(
                "tier-topic-data-loss-detection-%d-to-%d-", nodeId, leaderId), new LogContext(),
                "tier-topic-data-loss-validator");
        RemoteLeaderRequestBuilder requestBuilder =
                new RemoteLeaderRequestBuilder(replicaManager.config(),
                        () -> replicaManager.metadataCache().metadataVersion(), replicaManager.brokerEpochSupplier());
        leaderEndPoint = new RemoteLeaderEndPoint(String.format("[RemoteLeaderEndPoint NodeId=%d]", leaderNode.id()),
                blockingSender, null, requestBuilder,
                null, replicaManager.config(), replicaManager, null,
                () -> replicaManager.metadataCache().metadataVersion());
        log.debug("Created a remote LeaderEndPoint for broker {}", leaderId);
        // The new endpoint is cached for later rounds. It is not closed here; the finally block in
        // detectDataLossInTierTopicHead closes it.
        brokerToLeaderEndPoint.put(leaderId, leaderEndPoint);
        return leaderEndPoint;
    }
}

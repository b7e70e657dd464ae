package kafka.tier.topic;

import java.util.OptionalInt;

import kafka.tier.TopicIdPartition;

import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.utils.Utils;

/**
 * The topic that carries the tier metadata events of every tiered partition of a cluster. The
 * events of a partition all go to one tier topic partition, picked by the partition's topic id.
 */
public class TierTopic {
    private static final String TIER_TOPIC_NAME = "_tier-state";

    private final String topicName;
    private final int numPartitions;

    public TierTopic(String tierNamespace, int numPartitions) {
        this.topicName = topicName(tierNamespace);
        this.numPartitions = numPartitions;
    }

    public String topicName() {
        return topicName;
    }

    public OptionalInt numPartitions() {
        return OptionalInt.of(numPartitions);
    }

    /** The tier topic partition that carries the events of the partition. */
    public TopicPartition toTierTopicPartition(TopicIdPartition topicIdPartition) {
        return new TopicPartition(topicName, partition(topicIdPartition, numPartitions));
    }

    /** The number of the tier topic partition, of numPartitions, that carries the partition's events. */
    public static int partition(TopicIdPartition topicIdPartition, int numPartitions) {
        return Utils.toPositive(topicIdPartition.topicId().hashCode()) % numPartitions;
    }

    /**
     * The tier topic's name; a non-empty namespace is appended, so that clusters sharing one
     * Kafka cluster for their tier topics keep them apart.
     */
    public static String topicName(String tierNamespace) {
        if (tierNamespace == null || tierNamespace.isEmpty())
            return TIER_TOPIC_NAME;
        return TIER_TOPIC_NAME + "-" + tierNamespace;
    }
}

package kafka.tier.topic;

/**
 * The topic that carries the tier metadata events of every tiered partition of a cluster.
 */
public class TierTopic {
    private static final String TIER_TOPIC_NAME = "_tier-state";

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

package kafka.tier.domain;

import java.nio.ByteBuffer;
import java.util.UUID;

import kafka.tier.TopicIdPartition;

/**
 * Fences a partition: its replicas stop trusting their tier partition state, which must then be
 * restored, with the merged log start offset frozen or not.
 */
public class TierPartitionFence extends AbstractTierMetadata {
    public static final byte TYPE = 2;

    private final TopicIdPartition topicIdPartition;
    private final UUID messageId;
    private final boolean freezeMergedLogStartOffset;

    public TierPartitionFence(TopicIdPartition topicIdPartition, UUID messageId, boolean freezeMergedLogStartOffset) {
        this.topicIdPartition = topicIdPartition;
        this.messageId = messageId;
        this.freezeMergedLogStartOffset = freezeMergedLogStartOffset;
    }

    @Override
    public TopicIdPartition topicIdPartition() {
        return topicIdPartition;
    }

    @Override
    public byte type() {
        return TYPE;
    }

    /**
     * The value: type, topic id, partition, message id, then whether the log start offset stays
     * frozen.
     */
    @Override
    public byte[] serializeValue() {
        return ByteBuffer.allocate(38)
                .put(TYPE)
                .putLong(topicIdPartition.topicId().getMostSignificantBits())
                .putLong(topicIdPartition.topicId().getLeastSignificantBits())
                .putInt(topicIdPartition.partition())
                .putLong(messageId.getMostSignificantBits())
                .putLong(messageId.getLeastSignificantBits())
                .put((byte) (freezeMergedLogStartOffset ? 1 : 0))
                .array();
    }

    @Override
    public String toString() {
        return "TierPartitionFence(" +
                "topicIdPartition=" + topicIdPartition +
                ", messageId=" + messageId +
                ", freezeMergedLogStartOffset=" + freezeMergedLogStartOffset + ")";
    }
}

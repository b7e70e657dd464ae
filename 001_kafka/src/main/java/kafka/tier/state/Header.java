/*
 * Immutable holder for the fields that FileTierPartitionState.readHeader decodes from a state
 * file's header after checking its checksum; the algorithm id and the checksum itself are not
 * kept.
 */
package kafka.tier.state;

import java.util.UUID;

/**
 * The header of a tier partition state file.
 */
public class Header {
    /**
     * Joined with the caller's topic name and partition to build the TopicIdPartition that the
     * file's entries are read for.
     */
    private final UUID topicId;
    private final TierPartitionStatus status;
    private final long startOffset;
    private final long endOffset;
    /**
     * readHeader leaves the epoch empty here when the stored epoch is negative.
     */
    private final OffsetAndEpoch localMaterializedOffsetAndEpoch;

    public Header(UUID topicId,
                  TierPartitionStatus status,
                  long startOffset,
                  long endOffset,
                  OffsetAndEpoch localMaterializedOffsetAndEpoch) {
        this.topicId = topicId;
        this.status = status;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.localMaterializedOffsetAndEpoch = localMaterializedOffsetAndEpoch;
    }

    public UUID topicId() {
        return topicId;
    }

    public TierPartitionStatus status() {
        return status;
    }

    public long startOffset() {
        return startOffset;
    }

    public long endOffset() {
        return endOffset;
    }

    public OffsetAndEpoch localMaterializedOffsetAndEpoch() {
        return localMaterializedOffsetAndEpoch;
    }

    @Override
    public String toString() {
        return "Header(topicId=" + topicId +
                ", status=" + status +
                ", startOffset=" + startOffset +
                ", endOffset=" + endOffset +
                ", localMaterializedOffsetAndEpoch=" + localMaterializedOffsetAndEpoch + ")";
    }
}

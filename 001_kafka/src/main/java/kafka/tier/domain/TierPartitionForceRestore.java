/*
 * Carries a force-restore event for one partition and encodes it as the tier topic record value.
 * All fields are set once in the constructor. serializeValue writes them in a fixed order into a
 * buffer of 67 fixed bytes plus the content hash's UTF-8 bytes. The restore id is also what
 * TierObjectStore.TierStateRestoreSnapshotMetadata uses to name the snapshot object under the
 * partition's restore folder.
 */
package kafka.tier.domain;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import kafka.tier.TopicIdPartition;
import kafka.tier.state.OffsetAndEpoch;

/**
 * Tells the replicas of a partition to replace their tier partition state with the snapshot
 * uploaded under this event's restore id.
 */
public class TierPartitionForceRestore extends AbstractTierMetadata {
    /**
     * Written as the first byte of the value and returned by type(), so readers can tell this
     * event from other tier topic events.
     */
    public static final byte TYPE = 1;

    private final TopicIdPartition topicIdPartition;
    /**
     * The restore id; it is written into the value and also names the snapshot object that the
     * replicas restore from.
     */
    private final UUID messageId;
    private final long startOffset;
    private final long endOffset;
    /**
     * When its epoch is absent, the value carries -1 in its place.
     */
    private final OffsetAndEpoch stateOffsetAndEpoch;
    private final String contentHash;
    /**
     * Written into the value as a single byte, 1 for true and 0 for false.
     */
    private final boolean freezeMergedLogStartOffset;
    private final byte checksumAlgorithmId;

    public TierPartitionForceRestore(TopicIdPartition topicIdPartition,
                                     UUID messageId,
                                     long startOffset,
                                     long endOffset,
                                     OffsetAndEpoch stateOffsetAndEpoch,
                                     String contentHash,
                                     boolean freezeMergedLogStartOffset,
                                     byte checksumAlgorithmId) {
        this.topicIdPartition = topicIdPartition;
        this.messageId = messageId;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.stateOffsetAndEpoch = stateOffsetAndEpoch;
        this.contentHash = contentHash;
        this.freezeMergedLogStartOffset = freezeMergedLogStartOffset;
        this.checksumAlgorithmId = checksumAlgorithmId;
    }

    @Override
    public TopicIdPartition topicIdPartition() {
        return topicIdPartition;
    }

    @Override
    public byte type() {
        return TYPE;
    }

    public UUID messageId() {
        return messageId;
    }

    /**
     * The value: type, topic id, partition, restore id, start and end offset, the state's offset
     * and epoch (-1 for none), whether the log start offset stays frozen, the checksum algorithm
     * id, then the content hash in UTF-8.
     */
    @Override
    public byte[] serializeValue() {
        // Encoded before allocating so the buffer size counts bytes, not characters; a non-ASCII
        // character takes more than one byte.
        byte[] hash = contentHash.getBytes(StandardCharsets.UTF_8);
        // 67 = 1 type + 16 topic id + 4 partition + 16 restore id + 8 start + 8 end + 8 state
        // offset + 4 epoch + 1 flag + 1 algorithm id. A 64-character ASCII hash therefore gives
        // 131 bytes, and array() returns exactly the written bytes because the buffer is filled to
        // capacity.
        return ByteBuffer.allocate(67 + hash.length)
                .put(TYPE)
                .putLong(topicIdPartition.topicId().getMostSignificantBits())
                .putLong(topicIdPartition.topicId().getLeastSignificantBits())
                .putInt(topicIdPartition.partition())
                .putLong(messageId.getMostSignificantBits())
                .putLong(messageId.getLeastSignificantBits())
                .putLong(startOffset)
                .putLong(endOffset)
                .putLong(stateOffsetAndEpoch.offset())
                .putInt(stateOffsetAndEpoch.epoch().orElse(-1))
                .put((byte) (freezeMergedLogStartOffset ? 1 : 0))
                .put(checksumAlgorithmId)
                .put(hash)
                .array();
    }

    @Override
    public String toString() {
        return "TierPartitionForceRestore(" +
                "topicIdPartition=" + topicIdPartition +
                ", messageId=" + messageId +
                ", startOffset=" + startOffset +
                ", endOffset=" + endOffset +
                ", stateOffsetAndEpoch=" + stateOffsetAndEpoch +
                ", contentHash=" + contentHash +
                ", freezeMergedLogStartOffset=" + freezeMergedLogStartOffset +
                ", checksumAlgorithmId=" + checksumAlgorithmId + ")";
    }
}

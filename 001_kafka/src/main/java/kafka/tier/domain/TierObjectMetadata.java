/*
 * An immutable record of one tiered object: its partition, tier epoch, object id, base offset,
 * state, three flags and opaque bytes. State links each lifecycle step to a byte id: id() gives
 * the byte, and forId turns the byte back into the step.
 */
package kafka.tier.domain;

import java.util.UUID;

import kafka.tier.TopicIdPartition;

/**
 * One tiered object of a partition, a segment with its index and state files, as a tier partition
 * state file lists it.
 */
public class TierObjectMetadata {
    /**
     * The ids 0 to 3 follow the lifecycle order: upload initiated, upload complete, delete
     * initiated, delete complete.
     */
    public enum State {
        SEGMENT_UPLOAD_INITIATE((byte) 0),
        SEGMENT_UPLOAD_COMPLETE((byte) 1),
        SEGMENT_DELETE_INITIATE((byte) 2),
        SEGMENT_DELETE_COMPLETE((byte) 3);

        private final byte id;

        State(byte id) {
            this.id = id;
        }

        public byte id() {
            return id;
        }

        /**
         * A linear scan over the four values. forId((byte) 2) returns SEGMENT_DELETE_INITIATE; an
         * id outside 0 to 3, such as 7, throws IllegalArgumentException rather than returning
         * null.
         */
        public static State forId(byte id) {
            for (State state : values()) {
                if (state.id == id)
                    return state;
            }
            throw new IllegalArgumentException("Unknown tier object state id " + id);
        }
    }

    private final TopicIdPartition topicIdPartition;
    private final int tierEpoch;
    private final UUID objectId;
    private final long baseOffset;
    private final State state;
    /**
     * Each flag tells whether the object carries that piece of state: aborted transactions,
     * producer state or epoch state.
     */
    private final boolean hasAbortedTxns;
    private final boolean hasProducerState;
    private final boolean hasEpochState;
    /**
     * The array is stored and returned as the same reference with no copy, so anyone holding it
     * who changes its bytes changes what this object reports.
     */
    private final byte[] opaqueData;

    public TierObjectMetadata(TopicIdPartition topicIdPartition,
                              int tierEpoch,
                              UUID objectId,
                              long baseOffset,
                              State state,
                              boolean hasAbortedTxns,
                              boolean hasProducerState,
                              boolean hasEpochState,
                              byte[] opaqueData) {
        this.topicIdPartition = topicIdPartition;
        this.tierEpoch = tierEpoch;
        this.objectId = objectId;
        this.baseOffset = baseOffset;
        this.state = state;
        this.hasAbortedTxns = hasAbortedTxns;
        this.hasProducerState = hasProducerState;
        this.hasEpochState = hasEpochState;
        this.opaqueData = opaqueData;
    }

    public TopicIdPartition topicIdPartition() {
        return topicIdPartition;
    }

    public int tierEpoch() {
        return tierEpoch;
    }

    public UUID objectId() {
        return objectId;
    }

    public long baseOffset() {
        return baseOffset;
    }

    public State state() {
        return state;
    }

    public boolean hasAbortedTxns() {
        return hasAbortedTxns;
    }

    public boolean hasProducerState() {
        return hasProducerState;
    }

    public boolean hasEpochState() {
        return hasEpochState;
    }

    public byte[] opaqueData() {
        return opaqueData;
    }
}

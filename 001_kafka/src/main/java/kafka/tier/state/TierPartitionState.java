package kafka.tier.state;

/**
 * What a replica knows of its partition's tier state.
 */
public interface TierPartitionState {
    TierPartitionStatus status();

    /** The offset and epoch of the tier topic event that the state last materialized. */
    OffsetAndEpoch lastLocalMaterializedSrcOffsetAndEpoch();
}

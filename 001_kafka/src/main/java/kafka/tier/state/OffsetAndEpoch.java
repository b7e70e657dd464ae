package kafka.tier.state;

import java.util.Optional;

/**
 * An offset with the leader epoch it was written in, where the epoch is known.
 */
public class OffsetAndEpoch {
    public static final OffsetAndEpoch EMPTY = new OffsetAndEpoch(-1L, Optional.empty());

    private final long offset;
    private final Optional<Integer> epoch;

    public OffsetAndEpoch(long offset, Optional<Integer> epoch) {
        this.offset = offset;
        this.epoch = epoch;
    }

    public long offset() {
        return offset;
    }

    public Optional<Integer> epoch() {
        return epoch;
    }

    @Override
    public String toString() {
        return "OffsetAndEpoch(offset=" + offset + ", epoch=" + epoch + ")";
    }
}

package kafka.tier.state;

/**
 * The status of a tier partition state file, stored in its header by id.
 */
public enum TierPartitionStatus {
    ONLINE((byte) 0),
    ERROR((byte) 1),
    FROZEN_LOG_START_OFFSET((byte) 2);

    private final byte id;

    TierPartitionStatus(byte id) {
        this.id = id;
    }

    public byte id() {
        return id;
    }

    /**
     * Whether the state is not to be trusted: fenced into error, with or without its log start
     * offset frozen until it is restored.
     */
    public boolean hasError() {
        return this == ERROR || this == FROZEN_LOG_START_OFFSET;
    }

    public static TierPartitionStatus forId(byte id) {
        for (TierPartitionStatus status : values()) {
            if (status.id == id)
                return status;
        }
        throw new IllegalArgumentException("Unknown tier partition status id " + id);
    }
}

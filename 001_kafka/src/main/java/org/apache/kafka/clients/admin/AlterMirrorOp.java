package org.apache.kafka.clients.admin;

/**
 * The operations that alter a mirror topic's mirroring, by their ids on the wire.
 */
public enum AlterMirrorOp {
    PROMOTE((byte) 0),
    FAILOVER((byte) 1),
    PAUSE((byte) 2),
    RESUME((byte) 3),
    PAUSE_LINK((byte) 4),
    RESUME_LINK((byte) 5),
    STOP((byte) 6),
    CLEAR_OFFSETS((byte) 7),
    CONVERT_TO_START_PENDING_MIRROR((byte) 8),
    CONVERT_TO_PAUSE_PENDING_MIRROR((byte) 9),
    START_PENDING_MIRROR((byte) 10),
    PAUSE_PENDING_MIRROR((byte) 11),
    FAIL_MIRROR((byte) 12),
    REPAIR((byte) 13),
    COMPLETE_REPAIR((byte) 14),
    PROMOTE_LOCAL_AND_START_REMOTE_MIRROR((byte) 15),
    PROMOTE_LOCAL_AND_PAUSE_REMOTE_MIRROR((byte) 16),
    CLEAR((byte) 17),
    /** Turns a stopped source topic back into the mirror of its former mirror, over its own request. */
    FAILBACK((byte) 18);

    private final byte id;

    AlterMirrorOp(byte id) {
        this.id = id;
    }

    public byte id() {
        return id;
    }

    /** The operation of that id; null for an id no operation has. */
    public static AlterMirrorOp forId(byte id) {
        for (AlterMirrorOp op : values()) {
            if (op.id == id) {
                return op;
            }
        }
        return null;
    }
}

package org.apache.kafka.clients.admin.internals;

import org.apache.kafka.clients.admin.AlterMirrorOp;

/**
 * Checks on the mirror operations of the extended admin client.
 */
public final class ExtendedAdminUtils {
    private ExtendedAdminUtils() {
    }

    /** Whether the operation fails a mirror back, which goes over a request of its own. */
    public static boolean isFailbackOp(AlterMirrorOp op) {
        return op == AlterMirrorOp.FAILBACK;
    }
}

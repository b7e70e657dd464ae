/*
 * Stand-in for the vendor broker's status of one replica of a partition, as its admin API's
 * replicaStatus reports it: the replica's broker, whether it leads, the leader epoch, and the
 * replica's log end offset (-1 when unknown).
 */
package org.apache.kafka.clients.admin;

public class ReplicaStatus {
    private final int brokerId;
    private final boolean isLeader;
    private final int leaderEpoch;
    private final long logEndOffset;

    public ReplicaStatus(int brokerId, boolean isLeader, int leaderEpoch, long logEndOffset) {
        this.brokerId = brokerId;
        this.isLeader = isLeader;
        this.leaderEpoch = leaderEpoch;
        this.logEndOffset = logEndOffset;
    }

    public int brokerId() {
        return brokerId;
    }

    public boolean isLeader() {
        return isLeader;
    }

    public int leaderEpoch() {
        return leaderEpoch;
    }

    public long logEndOffset() {
        return logEndOffset;
    }
}

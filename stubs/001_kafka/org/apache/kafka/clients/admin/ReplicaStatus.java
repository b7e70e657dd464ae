/*
 * Stand-in for the vendor broker's status of one replica of a partition, as its admin API's
 * replicaStatus reports it: the replica's broker, whether it leads, and the leader epoch.
 */
package org.apache.kafka.clients.admin;

public class ReplicaStatus {
    private final int brokerId;
    private final boolean isLeader;
    private final int leaderEpoch;

    public ReplicaStatus(int brokerId, boolean isLeader, int leaderEpoch) {
        this.brokerId = brokerId;
        this.isLeader = isLeader;
        this.leaderEpoch = leaderEpoch;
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
}

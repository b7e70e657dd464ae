/*
 * Stand-in for the vendor broker's replica status of one partition, from its admin API: the
 * statuses of the partition's replicas, and from them its leader and leader epoch.
 */
package org.apache.kafka.clients.admin;

import java.util.List;

public class PartitionResult {
    private final List<ReplicaStatus> replicas;

    public PartitionResult(List<ReplicaStatus> replicas) {
        this.replicas = replicas;
    }

    public List<ReplicaStatus> replicas() {
        return replicas;
    }

    /** The leading replica's broker; -1 when no replica leads. */
    public int leaderId() {
        return replicas.stream().filter(ReplicaStatus::isLeader).mapToInt(ReplicaStatus::brokerId).findFirst().orElse(-1);
    }

    /** The leader epoch; -1 when no replica leads. */
    public Integer leaderEpoch() {
        return replicas.stream().filter(ReplicaStatus::isLeader).map(ReplicaStatus::leaderEpoch).findFirst().orElse(-1);
    }

    @Override
    public String toString() {
        return "PartitionResult(leaderId=" + leaderId() + ", leaderEpoch=" + leaderEpoch() + ")";
    }
}

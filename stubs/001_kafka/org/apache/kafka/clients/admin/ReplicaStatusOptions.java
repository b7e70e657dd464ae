/*
 * Stand-in for the options of the vendor broker's replicaStatus admin call. Whether the replicas
 * that mirror the partitions over links are asked too makes no difference here: the stand-ins
 * know no linked replicas.
 */
package org.apache.kafka.clients.admin;

public class ReplicaStatusOptions {

    public ReplicaStatusOptions includeLinkedReplicas(boolean includeLinkedReplicas) {
        return this;
    }
}

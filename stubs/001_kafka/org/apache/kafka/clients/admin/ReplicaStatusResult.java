/*
 * Stand-in for the result of the vendor broker's replicaStatus admin call: a future result for
 * each partition asked about.
 */
package org.apache.kafka.clients.admin;

import java.util.Map;

import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.TopicPartition;

public class ReplicaStatusResult {
    private final Map<TopicPartition, KafkaFuture<PartitionResult>> partitionResults;

    public ReplicaStatusResult(Map<TopicPartition, KafkaFuture<PartitionResult>> partitionResults) {
        this.partitionResults = partitionResults;
    }

    public Map<TopicPartition, KafkaFuture<PartitionResult>> partitionResults() {
        return partitionResults;
    }

    /** Done when every partition's result is; failed when one failed. */
    public KafkaFuture<Void> all() {
        return KafkaFuture.allOf(partitionResults.values().toArray(new KafkaFuture[0]));
    }
}

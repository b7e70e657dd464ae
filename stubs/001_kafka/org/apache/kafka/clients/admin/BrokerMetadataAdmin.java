/*
 * Stand-in for the vendor broker's extended admin client, towards a real broker: replicaStatus
 * answers each partition's leader and leader epoch from a real Metadata request to the bootstrap
 * broker. This broker has no cluster links, so mirrors cannot be altered through it.
 */
package org.apache.kafka.clients.admin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kafka.cluster.BrokerEndPoint;
import kafka.server.BrokerBlockingSender;
import kafka.server.KafkaConfig;

import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.UnknownTopicOrPartitionException;
import org.apache.kafka.common.internals.KafkaFutureImpl;
import org.apache.kafka.common.message.MetadataResponseData.MetadataResponsePartition;
import org.apache.kafka.common.message.MetadataResponseData.MetadataResponseTopic;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.requests.MetadataRequest;
import org.apache.kafka.common.requests.MetadataResponse;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.common.utils.Utils;

public class BrokerMetadataAdmin implements ExtendedAdmin {
    private final BrokerBlockingSender sender;

    BrokerMetadataAdmin(Properties props) {
        // Only the first bootstrap server is used, and every request goes to it, whereas Kafka's
        // admin client can start from any listed server and then sends requests to the brokers
        // that the cluster metadata names.
        String bootstrap = props.getProperty(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG).split(",")[0].trim();
        this.sender = new BrokerBlockingSender(new BrokerEndPoint(-1, Utils.getHost(bootstrap), Utils.getPort(bootstrap)),
                new KafkaConfig(props), new Metrics(), Time.SYSTEM, 0, "replica-status", new LogContext(), "replica-status");
    }

    @Override
    public AlterMirrorsResult alterMirrors(Map<String, AlterMirrorOp> ops, AlterMirrorsOptions options) {
        throw new UnsupportedOperationException("The broker has no cluster links to alter mirrors over");
    }

    @Override
    public ReplicaStatusResult replicaStatus(Set<TopicPartition> partitions, ReplicaStatusOptions options) {
        Map<TopicPartition, KafkaFuture<PartitionResult>> results = new HashMap<>();
        Set<String> topics = new HashSet<>();
        for (TopicPartition partition : partitions) {
            results.put(partition, new KafkaFutureImpl<>());
            topics.add(partition.topic());
        }
        try {
            MetadataResponse response = (MetadataResponse) sender.sendRequest(
                    new MetadataRequest.Builder(new ArrayList<>(topics), false)).responseBody();
            for (MetadataResponseTopic topic : response.data().topics()) {
                for (MetadataResponsePartition partition : topic.partitions()) {
                    KafkaFutureImpl<PartitionResult> result = (KafkaFutureImpl<PartitionResult>)
                            results.get(new TopicPartition(topic.name(), partition.partitionIndex()));
                    if (result != null) {
                        List<ReplicaStatus> replicas = new ArrayList<>();
                        for (int replica : partition.replicaNodes())
                            replicas.add(new ReplicaStatus(replica, replica == partition.leaderId(), partition.leaderEpoch(), -1));
                        result.complete(new PartitionResult(replicas));
                    }
                }
            }
        } catch (IOException e) {
            results.values().forEach(result -> ((KafkaFutureImpl<PartitionResult>) result).completeExceptionally(e));
        }
        // The partitions the broker gave no metadata for; a completed future stays as it is.
        results.forEach((partition, result) -> ((KafkaFutureImpl<PartitionResult>) result).completeExceptionally(
                new UnknownTopicOrPartitionException("No metadata for " + partition)));
        return new ReplicaStatusResult(results);
    }

    @Override
    public void close() {
        sender.close();
    }
}

/*
 * Stand-in for the vendor broker's builder of the requests a broker sends to a partition leader:
 * here the OffsetsForLeaderEpoch request, as a follower of the given broker id, at the version
 * the cluster's metadata version allows.
 */
package kafka.server;

import java.util.Map;
import java.util.function.Supplier;

import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.message.OffsetForLeaderEpochRequestData.OffsetForLeaderPartition;
import org.apache.kafka.common.message.OffsetForLeaderEpochRequestData.OffsetForLeaderTopic;
import org.apache.kafka.common.message.OffsetForLeaderEpochRequestData.OffsetForLeaderTopicCollection;
import org.apache.kafka.common.requests.OffsetsForLeaderEpochRequest;
import org.apache.kafka.server.common.MetadataVersion;

public class RemoteLeaderRequestBuilder {
    private final KafkaConfig config;
    private final Supplier<MetadataVersion> metadataVersionSupplier;

    public RemoteLeaderRequestBuilder(KafkaConfig config, Supplier<MetadataVersion> metadataVersionSupplier,
                                      Supplier<Long> brokerEpochSupplier) {
        this.config = config;
        this.metadataVersionSupplier = metadataVersionSupplier;
    }

    public OffsetsForLeaderEpochRequest.Builder offsetsForLeaderEpochRequest(
            Map<TopicPartition, OffsetForLeaderPartition> partitions) {
        OffsetForLeaderTopicCollection topics = new OffsetForLeaderTopicCollection();
        partitions.forEach((topicPartition, partition) -> {
            OffsetForLeaderTopic topic = topics.find(topicPartition.topic());
            if (topic == null) {
                topic = new OffsetForLeaderTopic().setTopic(topicPartition.topic());
                topics.add(topic);
            }
            topic.partitions().add(partition);
        });
        return OffsetsForLeaderEpochRequest.Builder.forFollower(
                metadataVersionSupplier.get().offsetForLeaderEpochRequestVersion(), topics, config.brokerId());
    }
}

/*
 * Stand-in for the vendor broker's endpoint of a partition leader: it sends the leader the
 * OffsetsForLeaderEpoch request and hands back the end offset the leader answers for each
 * partition. The fetch session, quota and state arguments of the broker's own endpoint are not
 * used here.
 */
package kafka.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.message.OffsetForLeaderEpochRequestData.OffsetForLeaderPartition;
import org.apache.kafka.common.message.OffsetForLeaderEpochResponseData.EpochEndOffset;
import org.apache.kafka.common.message.OffsetForLeaderEpochResponseData.OffsetForLeaderTopicResult;
import org.apache.kafka.common.requests.OffsetsForLeaderEpochResponse;
import org.apache.kafka.server.common.MetadataVersion;

public class RemoteLeaderEndPoint implements AutoCloseable {
    private final BrokerBlockingSender blockingSender;
    private final RemoteLeaderRequestBuilder requestBuilder;

    public RemoteLeaderEndPoint(String logPrefix, BrokerBlockingSender blockingSender, Object fetchSessionHandler,
                                RemoteLeaderRequestBuilder requestBuilder, Object fetcherState, KafkaConfig config,
                                ReplicaManager replicaManager, Object quota,
                                Supplier<MetadataVersion> metadataVersionSupplier) {
        this.blockingSender = blockingSender;
        this.requestBuilder = requestBuilder;
    }

    public Map<TopicPartition, EpochEndOffset> fetchEpochEndOffsetsAsJava(
            Map<TopicPartition, OffsetForLeaderPartition> partitions) throws IOException {
        OffsetsForLeaderEpochResponse response = (OffsetsForLeaderEpochResponse) blockingSender
                .sendRequest(requestBuilder.offsetsForLeaderEpochRequest(partitions)).responseBody();
        Map<TopicPartition, EpochEndOffset> endOffsets = new HashMap<>();
        for (OffsetForLeaderTopicResult topic : response.data().topics()) {
            for (EpochEndOffset partition : topic.partitions()) {
                endOffsets.put(new TopicPartition(topic.topic(), partition.partition()), partition);
            }
        }
        return endOffsets;
    }

    @Override
    public void close() {
        blockingSender.close();
    }
}

package kafka.tier.tools;

import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import kafka.tier.TopicIdPartition;
import kafka.tier.domain.AbstractTierMetadata;
import kafka.tier.domain.TierPartitionFence;
import kafka.tier.topic.TierTopic;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.serialization.ByteArraySerializer;

/**
 * Shared steps of the tier recovery tools.
 */
public class RecoveryUtils {
    public static String makeArgument(String name) {
        return "--" + name;
    }

    /**
     * A producer of raw key and value bytes for the tier topic, configured from the given
     * properties.
     */
    public static Producer<byte[], byte[]> createTierTopicProducer(Properties props, String clientId) {
        Properties config = new Properties();
        config.putAll(props);
        config.put(ProducerConfig.CLIENT_ID_CONFIG, clientId);
        config.put(ProducerConfig.ACKS_CONFIG, "all");
        return new KafkaProducer<>(config, new ByteArraySerializer(), new ByteArraySerializer());
    }

    public static int getNumPartitions(Producer<byte[], byte[]> producer, String topic) {
        return producer.partitionsFor(topic).size();
    }

    /**
     * Sends the event to the tier topic partition of the partition it is about, and waits until
     * it is written.
     */
    public static RecordMetadata injectTierTopicEvent(Producer<byte[], byte[]> producer,
                                                      AbstractTierMetadata event,
                                                      String topic,
                                                      int numPartitions) throws ExecutionException, InterruptedException {
        int partition = TierTopic.partition(event.topicIdPartition(), numPartitions);
        return producer.send(new ProducerRecord<>(topic, partition, event.serializeKey(), event.serializeValue())).get();
    }

    /**
     * Fences the partition: sends fence events for it to its tier topic partition until that
     * partition's log reaches the offset, at least one, and waits until each is written.
     *
     * @return the last event's metadata
     */
    public static RecordMetadata injectTierTopicEventsUntilOffset(Producer<byte[], byte[]> producer,
                                                                  TopicIdPartition topicIdPartition,
                                                                  String topic,
                                                                  int numPartitions,
                                                                  long untilOffset,
                                                                  boolean freezeMergedLogStartOffset) throws ExecutionException, InterruptedException {
        RecordMetadata metadata;
        do {
            metadata = injectTierTopicEvent(producer, new TierPartitionFence(topicIdPartition, UUID.randomUUID(),
                    freezeMergedLogStartOffset), topic, numPartitions);
        } while (metadata.offset() + 1 < untilOffset);
        return metadata;
    }
}

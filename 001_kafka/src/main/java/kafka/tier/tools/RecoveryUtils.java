package kafka.tier.tools;

import java.util.Properties;
import java.util.concurrent.ExecutionException;

import kafka.tier.domain.AbstractTierMetadata;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.utils.Utils;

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
        int partition = Utils.toPositive(event.topicIdPartition().topicId().hashCode()) % numPartitions;
        return producer.send(new ProducerRecord<>(topic, partition, event.serializeKey(), event.serializeValue())).get();
    }
}

package kafka.tier.domain;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import kafka.tier.TopicIdPartition;

/**
 * An event on the tier topic. Its key names the partition it is about; its value starts with the
 * event's type id and carries every field of the event.
 */
public abstract class AbstractTierMetadata {
    public abstract TopicIdPartition topicIdPartition();

    public abstract byte type();

    /**
     * The key: topic id, partition, then the topic name in UTF-8.
     */
    public byte[] serializeKey() {
        TopicIdPartition partition = topicIdPartition();
        byte[] topic = partition.topic().getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(20 + topic.length)
                .putLong(partition.topicId().getMostSignificantBits())
                .putLong(partition.topicId().getLeastSignificantBits())
                .putInt(partition.partition())
                .put(topic)
                .array();
    }

    public abstract byte[] serializeValue();
}

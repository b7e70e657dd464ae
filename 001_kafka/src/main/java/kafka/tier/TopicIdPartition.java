/*
 * An immutable key made of topic name, topic id and partition. Two instances are equal only when
 * all three match, so the same name and partition with another id is a different key. hashCode is
 * built from the same three fields, keeping it consistent with equals.
 */
package kafka.tier;

import java.util.Objects;
import java.util.UUID;

/**
 * A topic partition together with the id of its topic.
 */
public class TopicIdPartition {
    private final String topic;
    private final UUID topicId;
    private final int partition;

    public TopicIdPartition(String topic, UUID topicId, int partition) {
        this.topic = topic;
        this.topicId = topicId;
        this.partition = partition;
    }

    public String topic() {
        return topic;
    }

    public UUID topicId() {
        return topicId;
    }

    public int partition() {
        return partition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Because of the getClass comparison, an instance of a subclass never equals an instance
        // of this class.
        if (o == null || getClass() != o.getClass())
            return false;
        TopicIdPartition that = (TopicIdPartition) o;
        // topic and topicId are dereferenced on this side, so a null in either one throws
        // NullPointerException here, while Objects.hash accepts nulls.
        return partition == that.partition && topic.equals(that.topic) && topicId.equals(that.topicId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(topic, topicId, partition);
    }

    @Override
    public String toString() {
        // For example, topic "orders", partition 3 prints as "orders-3:" followed by the topic id.
        return topic + "-" + partition + ":" + topicId;
    }
}

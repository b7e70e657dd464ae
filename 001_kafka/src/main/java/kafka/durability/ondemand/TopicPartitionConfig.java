package kafka.durability.ondemand;

import java.util.List;

/**
 * One entry of a topic partition config file: a topic and the partitions of it to audit, all of
 * them when the list is empty.
 */
public class TopicPartitionConfig {
    private String topicName;
    private List<Integer> partitions;

    public String getTopicName() {
        return topicName;
    }

    public List<Integer> getPartitions() {
        return partitions;
    }
}

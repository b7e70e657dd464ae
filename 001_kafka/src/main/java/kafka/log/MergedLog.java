package kafka.log;

import java.io.File;

import org.apache.kafka.common.TopicPartition;

/**
 * The log of one partition, its local and tiered parts together.
 */
public final class MergedLog {
    private MergedLog() {
    }

    /**
     * Parses a log directory named "<topic>-<partition>". The topic may itself hold dashes, so the
     * name is split at the last one.
     */
    public static TopicPartition parseTopicPartitionName(File dir) {
        String name = dir.getName();
        int index = name.lastIndexOf('-');
        return new TopicPartition(name.substring(0, index), Integer.parseInt(name.substring(index + 1)));
    }
}

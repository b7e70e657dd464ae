/*
 * Stand-in for the vendor broker's log of one partition, in its folder of the log directory:
 * its topic id and tier state come from the partition's tier partition state file, the one file
 * in the folder. A folder whose name ends in "-delete" is a deleted log, in "-stray" a stray one.
 */
package kafka.log;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.StandardOpenOption;

import kafka.tier.TopicIdPartition;
import kafka.tier.state.FileTierPartitionState;
import kafka.tier.state.Header;
import kafka.utils.checksum.CheckedFileIO;

import org.apache.kafka.common.TopicPartition;

import scala.Option;

public class Log {
    private final File dir;

    public Log(File dir) {
        this.dir = dir;
    }

    public boolean isDeleted() {
        return dir.getName().endsWith("-delete");
    }

    public boolean isStray() {
        return dir.getName().endsWith("-stray");
    }

    /** The partition with its topic id; none when the folder holds no state file with a header. */
    public Option<TopicIdPartition> topicIdPartition() {
        Header header = header();
        if (header == null)
            return Option.empty();
        TopicPartition topicPartition = MergedLog.parseTopicPartitionName(dir);
        return Option.apply(new TopicIdPartition(topicPartition.topic(), header.topicId(), topicPartition.partition()));
    }

    public FileTierPartitionState tierPartitionState() {
        return new FileTierPartitionState(header());
    }

    private Header header() {
        File[] files = dir.listFiles(File::isFile);
        if (files == null || files.length == 0)
            return null;
        try (CheckedFileIO file = CheckedFileIO.open(files[0].toPath(), StandardOpenOption.READ)) {
            return FileTierPartitionState.readHeader(file).orElse(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

package kafka.tier.state;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.UUID;

import kafka.tier.TopicIdPartition;
import kafka.utils.checksum.Algorithm;
import kafka.utils.checksum.CheckedFileIO;

import org.apache.kafka.common.TopicPartition;

/**
 * A partition's tier state, as its tier partition state file holds it, and the reading of such a
 * file: a header, its checksum, then the object metadata entries.
 *
 * <pre>
 * byte   checksum algorithm id
 * 16     topic id (most, then least significant bits)
 * byte   status id
 * long   start offset
 * long   end offset
 * long   locally materialized offset
 * int    locally materialized epoch, -1 when there is none
 * long   checksum of the bytes above by the algorithm
 * then each entry: int length, then FileTierPartitionIterator's entry of that length
 * </pre>
 */
public final class FileTierPartitionState implements TierPartitionState {
    static final int HEADER_SIZE = 46;
    static final int ENTRIES_POSITION = HEADER_SIZE + 8;

    private final Header header;

    /** The state that the file's header describes. */
    public FileTierPartitionState(Header header) {
        this.header = header;
    }

    @Override
    public TierPartitionStatus status() {
        return header.status();
    }

    @Override
    public OffsetAndEpoch lastLocalMaterializedSrcOffsetAndEpoch() {
        return header.localMaterializedOffsetAndEpoch();
    }

    /**
     * The file's header; empty when the file is too short to hold one.
     */
    public static Optional<Header> readHeader(CheckedFileIO file) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(ENTRIES_POSITION);
        if (!file.readFully(buffer, 0))
            return Optional.empty();
        buffer.flip();
        Algorithm algorithm = Algorithm.forId(buffer.get(0));
        long checksum = buffer.getLong(HEADER_SIZE);
        buffer.limit(HEADER_SIZE);
        if (algorithm.checksum(buffer) != checksum)
            throw new IOException("Tier partition state header does not match its " + algorithm + " checksum");
        buffer.position(1);
        UUID topicId = new UUID(buffer.getLong(), buffer.getLong());
        TierPartitionStatus status = TierPartitionStatus.forId(buffer.get());
        long startOffset = buffer.getLong();
        long endOffset = buffer.getLong();
        long materializedOffset = buffer.getLong();
        int materializedEpoch = buffer.getInt();
        OffsetAndEpoch materialized = new OffsetAndEpoch(materializedOffset,
                materializedEpoch < 0 ? Optional.empty() : Optional.of(materializedEpoch));
        return Optional.of(new Header(topicId, status, startOffset, endOffset, materialized));
    }

    /**
     * The file's object metadata entries for the given partition; empty when the file has no
     * header.
     */
    public static Optional<FileTierPartitionIterator> iterator(TopicPartition topicPartition,
                                                               CheckedFileIO file) throws IOException {
        Optional<Header> header = readHeader(file);
        if (!header.isPresent())
            return Optional.empty();
        TopicIdPartition topicIdPartition = new TopicIdPartition(topicPartition.topic(),
                header.get().topicId(), topicPartition.partition());
        return Optional.of(new FileTierPartitionIterator(topicIdPartition, file, ENTRIES_POSITION));
    }
}

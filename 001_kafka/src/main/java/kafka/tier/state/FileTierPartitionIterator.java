/*
 * Lazily decodes the length-prefixed object metadata entries of a tier state file into
 * TierObjectMetadata for one partition. hasNext reads one entry ahead into next, and next hands
 * that entry out and clears it. position moves past each entry as it is read. Iteration ends when
 * a full 4-byte length cannot be read, while a body shorter than its stated length fails.
 */
package kafka.tier.state;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.UUID;

import kafka.tier.TopicIdPartition;
import kafka.tier.domain.TierObjectMetadata;
import kafka.utils.checksum.CheckedFileIO;

/**
 * Iterates the object metadata entries of a tier partition state file. An entry holds:
 *
 * <pre>
 * byte   state id
 * 16     object id (most, then least significant bits)
 * int    tier epoch
 * long   base offset
 * byte   flags: 1 aborted transactions, 2 producer state, 4 epoch state
 * rest   opaque data
 * </pre>
 */
public class FileTierPartitionIterator implements Iterator<TierObjectMetadata> {
    private final TopicIdPartition topicIdPartition;
    private final CheckedFileIO file;
    /**
     * File offset of the next entry's length prefix; FileTierPartitionState starts it at
     * ENTRIES_POSITION, which is 54.
     */
    private long position;
    private TierObjectMetadata next;

    FileTierPartitionIterator(TopicIdPartition topicIdPartition, CheckedFileIO file, long position) {
        this.topicIdPartition = topicIdPartition;
        this.file = file;
        this.position = position;
    }

    @Override
    public boolean hasNext() {
        if (next == null)
            next = readNext();
        return next != null;
    }

    @Override
    public TierObjectMetadata next() {
        if (!hasNext())
            throw new NoSuchElementException();
        TierObjectMetadata result = next;
        next = null;
        return result;
    }

    private TierObjectMetadata readNext() {
        try {
            ByteBuffer length = ByteBuffer.allocate(4);
            if (!file.readFully(length, position))
                return null;
            // The absolute getInt needs no flip of the length buffer; this many bytes follow the
            // prefix.
            ByteBuffer entry = ByteBuffer.allocate(length.getInt(0));
            if (!file.readFully(entry, position + 4))
                throw new IOException("Tier partition state entry at " + position + " is cut short");
            // Moves past both prefix and body: a 40-byte entry at 54 leaves position at 98.
            position += 4 + entry.capacity();
            // Flip before the relative reads below; the fixed fields take 30 bytes and whatever
            // remains is opaque data.
            entry.flip();
            TierObjectMetadata.State state = TierObjectMetadata.State.forId(entry.get());
            UUID objectId = new UUID(entry.getLong(), entry.getLong());
            int tierEpoch = entry.getInt();
            long baseOffset = entry.getLong();
            byte flags = entry.get();
            byte[] opaqueData = new byte[entry.remaining()];
            entry.get(opaqueData);
            return new TierObjectMetadata(topicIdPartition, tierEpoch, objectId, baseOffset, state,
                    (flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0, opaqueData);
        } catch (IOException e) {
            // Iterator methods cannot throw checked exceptions, so read failures surface unchecked
            // from hasNext or next.
            throw new UncheckedIOException(e);
        }
    }
}

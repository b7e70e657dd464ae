/*
 * Builds a tier partition state file in memory and writes it out. The file is a 46-byte header,
 * then its CRC32C checksum, then one length-prefixed record per entry.
 */
package kafka.tier.tools;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import kafka.tier.domain.TierObjectMetadata;
import kafka.tier.state.TierPartitionStatus;
import kafka.utils.checksum.Algorithm;

/**
 * Writes tier partition state files in the layout FileTierPartitionState reads; nothing in the
 * project writes them.
 */
final class TierStateFiles {
    private TierStateFiles() {
    }

    /**
     * The end offset is 100 * n and the materialized offset one below it, at epoch 3. For 3
     * entries that gives 300 and 299; for none, 0 and -1.
     */
    static Path write(Path file, UUID topicId, TierPartitionStatus status, List<TierObjectMetadata> entries) {
        return write(file, topicId, status, entries, 100L * entries.size() - 1, 3);
    }

    static Path write(Path file, UUID topicId, TierPartitionStatus status, List<TierObjectMetadata> entries,
                      long materializedOffset, int materializedEpoch) {
        // 46 bytes: checksum algorithm id 1, topic id 16, status 1, a zero long 8, end offset 8,
        // materialized offset 8, epoch 4.
        ByteBuffer header = ByteBuffer.allocate(46)
                .put(Algorithm.CRC32C.id)
                .putLong(topicId.getMostSignificantBits())
                .putLong(topicId.getLeastSignificantBits())
                .put(status.id())
                .putLong(0L)
                .putLong(100L * entries.size())
                .putLong(materializedOffset)
                .putInt(materializedEpoch);
        // Flip limits the header to the written bytes. out consumes a duplicate, so the header's
        // own position stays at 0 for the checksum.
        header.flip();
        // 54 is the header plus its 8-byte checksum; each entry adds a 4-byte length and 30 fixed
        // bytes plus its opaque data.
        ByteBuffer out = ByteBuffer.allocate(54 + entries.stream().mapToInt(e -> 34 + e.opaqueData().length).sum())
                .put(header.duplicate())
                .putLong(Algorithm.CRC32C.checksum(header));
        for (TierObjectMetadata entry : entries) {
            // The length counts the bytes after itself; the flag byte packs the three booleans as
            // bits 1, 2 and 4.
            out.putInt(30 + entry.opaqueData().length)
                    .put(entry.state().id())
                    .putLong(entry.objectId().getMostSignificantBits())
                    .putLong(entry.objectId().getLeastSignificantBits())
                    .putInt(entry.tierEpoch())
                    .putLong(entry.baseOffset())
                    .put((byte) ((entry.hasAbortedTxns() ? 1 : 0) | (entry.hasProducerState() ? 2 : 0)
                            | (entry.hasEpochState() ? 4 : 0)))
                    .put(entry.opaqueData());
        }
        try {
            Files.createDirectories(file.getParent());
            return Files.write(file, out.array());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

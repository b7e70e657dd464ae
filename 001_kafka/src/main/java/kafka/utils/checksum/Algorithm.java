package kafka.utils.checksum;

import java.nio.ByteBuffer;
import java.util.zip.CRC32C;

/**
 * The checksum a file is written with, known by its id in the file.
 */
public enum Algorithm {
    NONE((byte) 0),
    CRC32C((byte) 1);

    public final Byte id;

    Algorithm(byte id) {
        this.id = id;
    }

    public static Algorithm forId(byte id) {
        for (Algorithm algorithm : values()) {
            if (algorithm.id == id)
                return algorithm;
        }
        throw new IllegalArgumentException("Unknown checksum algorithm id " + id);
    }

    /**
     * The checksum of the buffer's remaining bytes; 0 for NONE. The buffer's position is left as
     * it was.
     */
    public long checksum(ByteBuffer buffer) {
        if (this == NONE)
            return 0L;
        CRC32C crc = new CRC32C();
        crc.update(buffer.duplicate());
        return crc.getValue();
    }
}

package kafka.tier.state;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import kafka.utils.checksum.Algorithm;

public final class ChecksumUtils {
    private ChecksumUtils() {
    }

    /**
     * The checksum algorithm of a tier partition state file, named by the file's first byte.
     */
    public static Algorithm tierStateFileAlgorithm(Path path) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            int id = in.read();
            if (id < 0)
                throw new IOException("Empty tier partition state file " + path);
            return Algorithm.forId((byte) id);
        }
    }
}

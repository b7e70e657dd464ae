package kafka.utils.checksum;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.OpenOption;
import java.nio.file.Path;

/**
 * A file opened for positional reads, closed with the try that opened it.
 */
public class CheckedFileIO implements AutoCloseable {
    private final FileChannel channel;

    private CheckedFileIO(FileChannel channel) {
        this.channel = channel;
    }

    public static CheckedFileIO open(Path path, OpenOption... options) throws IOException {
        return new CheckedFileIO(FileChannel.open(path, options));
    }

    public long size() throws IOException {
        return channel.size();
    }

    /**
     * Reads into the buffer from the given file position; returns the bytes read, or -1 at the end
     * of the file.
     */
    public int read(ByteBuffer buffer, long position) throws IOException {
        return channel.read(buffer, position);
    }

    /**
     * Fills the buffer from the given file position; false when the file ends first.
     */
    public boolean readFully(ByteBuffer buffer, long position) throws IOException {
        while (buffer.hasRemaining()) {
            int read = channel.read(buffer, position);
            if (read < 0)
                return false;
            position += read;
        }
        return true;
    }

    @Override
    public void close() throws IOException {
        channel.close();
    }
}

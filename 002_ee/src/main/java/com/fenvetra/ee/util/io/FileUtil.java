package com.fenvetra.ee.util.io;

import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] inputStreamToByteArray(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}

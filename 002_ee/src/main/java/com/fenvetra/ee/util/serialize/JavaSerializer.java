/*
 * Turns objects into byte arrays with standard Java serialization and back again, and names the
 * content type of those bytes.
 */
package com.fenvetra.ee.util.serialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization; reading back goes through LookAheadObjectInputStream, so only whitelisted
 * classes are deserialized.
 */
public class JavaSerializer implements ObjectSerializer {

    public byte[] marshalObject(Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream at the end of the block flushes its buffered bytes, which is why
        // toByteArray comes after the block.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return bytes.toByteArray();
    }

    public Object unmarshalObject(byte[] o) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new LookAheadObjectInputStream(new ByteArrayInputStream(o))) {
            // Empty or cut-off input ends in an IOException such as EOFException.
            return in.readObject();
        }
    }

    public String getContentType() {
        return "application/x-java-serialized-object";
    }
}

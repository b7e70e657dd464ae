/*
 * Checks that the serializer from ObjectSerializerFactory writes a list of standard types and
 * reads it back, and that it reports the Java serialization content type. It also checks that a
 * class outside the allowed set is refused on read, both through unmarshalObject and when
 * LookAheadObjectInputStream reads it directly.
 */
package com.fenvetra.ee.util.serialize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import javax.security.auth.x500.X500Principal;
import org.junit.jupiter.api.Test;

class SerializationTest {

    @Test
    void whitelistedClassesRoundTripAndOthersAreRefused() throws Exception {
        ObjectSerializer serializer = ObjectSerializerFactory.getSerializer();
        // The third element is the int 2, the array's length, so the list holds one String and two
        // boxed Integers.
        List<Object> value = new ArrayList<>(List.of("a", 1, new int[] {2, 3}.length));
        assertEquals(value, serializer.unmarshalObject(serializer.marshalObject(value)));
        assertEquals("application/x-java-serialized-object", serializer.getContentType());

        byte[] refused = serializer.marshalObject(new X500Principal("CN=x"));
        InvalidClassException e = assertThrows(InvalidClassException.class, () -> serializer.unmarshalObject(refused));
        assertEquals("Unauthorized deserialization attempt; javax.security.auth.x500.X500Principal", e.getMessage());

        // Wrapping the refused class in an array checks that the array form does not get it past
        // LookAheadObjectInputStream either.
        byte[] array = serializer.marshalObject(new X500Principal[] {new X500Principal("CN=y")});
        try (ObjectInputStream in = new LookAheadObjectInputStream(new ByteArrayInputStream(array))) {
            assertThrows(InvalidClassException.class, in::readObject);
        }
    }
}

/*
 * Checks ArrayEncoder and MapEncoder, which turn arrays, lists and maps into delimited strings and
 * back. Elements are joined with '|' unless another separator is given. Encoding refuses an
 * element or value that contains the separator or '='. Decoding refuses empty numbers, entries
 * without '=', duplicate keys and a second '='. One test captures what ArrayEncoder.main prints by
 * swapping System.out, and restores it in a finally block so that later output goes to the real
 * console.
 */
package com.fenvetra.ee.util.string;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class EncodersTest {

    @Test
    void arraysAndCollectionsRoundTrip() {
        assertEquals("1|-2|3", ArrayEncoder.integerArrayToString(new int[] {1, -2, 3}));
        // Decoding trims blanks around each number, so " 1 | -2|3 " gives the same array as
        // "1|-2|3".
        assertArrayEquals(new int[] {1, -2, 3}, ArrayEncoder.stringToIntegerArray(" 1 | -2|3 "));
        assertEquals("a|b c", ArrayEncoder.stringArrayToString(new String[] {"a", "b c"}, '|'));
        assertArrayEquals(new String[] {"a", "b c"}, ArrayEncoder.stringToStringArray("a|b c"));
        assertEquals("x;y", ArrayEncoder.safeStringArrayToString(Arrays.asList("x", "y"), ';'));
        assertArrayEquals(new String[] {"x", "y"}, ArrayEncoder.safeStringToStringArray("x|y", '|'));
        assertArrayEquals(new String[] {"x", "y"}, ArrayEncoder.safeStringToStringArray("x.y", '.'));
        // The arguments 1 and 2 select only the middle and last of the three elements, giving b
        // and c.
        assertEquals("b|c", ArrayEncoder.stringArrayToString(Arrays.asList("a", "b", "c"), 1, 2, '|'));
        assertEquals("7,8", ArrayEncoder.longArrayToString(Arrays.asList(7L, 8L), ','));
        assertEquals(0, ArrayEncoder.safeStringToStringArray(null).length);

        assertThrows(IllegalArgumentException.class, () -> ArrayEncoder.stringArrayToString(new String[] {"a|b"}, '|'));
        NumberFormatException bad = assertThrows(NumberFormatException.class, () -> ArrayEncoder.stringToIntegerArray("1||2"));
        // The empty string between the two separators is the element that fails, and it is shown
        // in the message as [].
        assertEquals("input [1||2] cannot be decoded into an integer array because of element []", bad.getMessage());
    }

    @Test
    void mainShowsTwoEmptyStringsDoNotSurviveTheRoundTrip() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ArrayEncoder.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The expected output is a line holding one separator, then a line holding 0. The two
        // empty strings encode to "|" and decode back to an array of length 0, not 2.
        assertEquals("|" + System.lineSeparator() + "0" + System.lineSeparator(), printed.toString());
    }

    @Test
    void mapsRoundTrip() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("host", "web1");
        map.put("empty", "");
        String encoded = MapEncoder.mapToString(map);
        // The empty value is still written as "empty=", and decoding gives back "" for it, so the
        // decoded map compares equal to the original.
        assertEquals("host=web1|empty=", encoded);
        assertEquals(map, MapEncoder.stringToMap(encoded));
        assertEquals(0, MapEncoder.stringToMap("  ").size());

        assertThrows(IllegalArgumentException.class, () -> MapEncoder.mapToString(Map.of("a", "b=c")));
        assertThrows(IllegalArgumentException.class, () -> MapEncoder.stringToMap("novalue"));
        assertThrows(IllegalArgumentException.class, () -> MapEncoder.stringToMap("a=1|a=2"));
        assertThrows(IllegalArgumentException.class, () -> MapEncoder.stringToMap("a=1=2"));
    }
}

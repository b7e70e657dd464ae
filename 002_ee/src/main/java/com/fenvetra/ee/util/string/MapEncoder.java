/*
 * Encodes a string map as name=value pairs joined by '|', and decodes such text back into a
 * HashMap. mapToString checks every key and value against both delimiters so the output splits
 * without ambiguity. stringToMap trims its input, returns CollectionHelper.emptySerializableMap()
 * for blank text, and hands the rest to parseNameValuePairs, which splits first on '|' and then on
 * '='.
 */
package com.fenvetra.ee.util.string;

import com.fenvetra.ee.util.collections.CollectionHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class MapEncoder {
    public static final char MAP_ENTRY_DELIMITER = '|';
    private static final String MAP_ENTRY_DELIMITER_REGEX = "\\" + MAP_ENTRY_DELIMITER;
    public static final char NAME_VALUE_DELIMITER = '=';

    private MapEncoder() {

    }

    public static String mapToString(Map<String, String> input) {
        if (input == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        boolean isStart = true;
        // Pairs appear in the map's key iteration order, which for a HashMap is unspecified.
        for (String name : input.keySet()) {
            if (name == null) {
                throw new IllegalArgumentException("null keys are not allowed");
            }
            final String value = input.get(name);
            if (value == null) {
                throw new IllegalArgumentException("null values are not allowed");
            }
            // Without these checks, key "a=b" with value "c" would encode as "a=b=c", which
            // parseNameValuePairs rejects as three parts.
            EncoderHelper.assertElementDoesNotContainDelimiter(name, MAP_ENTRY_DELIMITER);
            EncoderHelper.assertElementDoesNotContainDelimiter(value, MAP_ENTRY_DELIMITER);
            EncoderHelper.assertElementDoesNotContainDelimiter(name, NAME_VALUE_DELIMITER);
            EncoderHelper.assertElementDoesNotContainDelimiter(value, NAME_VALUE_DELIMITER);

            if (!isStart) {
                builder.append(MAP_ENTRY_DELIMITER);
            }
            builder.append(name).append(NAME_VALUE_DELIMITER).append(value);
            isStart = false;
        }

        return builder.toString();
    }

    public static Map<String, String> stringToMap(String input) {
        if (input == null) {
            return null;
        }

        input = input.trim();
        if (input.length() == 0) {
            return CollectionHelper.emptySerializableMap();
        }

        // This catches only text with no '=' at all: "x" throws here, while "x|a=b" passes and
        // fails later when "x" splits into one part.
        if (input.indexOf(NAME_VALUE_DELIMITER) == -1) {
            throw new IllegalArgumentException("input string is not encoded correctly [" + input + "]");
        }

        return parseNameValuePairs(input);
    }

    public static Map<String, String> parseNameValuePairs(String input) {
        Map<String, String> map = new HashMap<String, String>();

        String[] nameValuePairs = StringRegexOperations.split(input, MAP_ENTRY_DELIMITER_REGEX);
        // '=' has no special meaning in a regex, so it is compiled unescaped, unlike '|'.
        Pattern pattern = Pattern.compile(String.valueOf(NAME_VALUE_DELIMITER));
        for (String nameValuePair : nameValuePairs) {
            // Every pair must split into exactly two parts. "a=" gives "a" and an empty value, so
            // an empty value round-trips; "a=b=c" gives three parts and throws.
            final String[] nameAndValue = pattern.split(nameValuePair, -1);
            if (nameAndValue.length != 2) {
                throw new IllegalArgumentException("input string is not encoded correctly [" + input + "]");
            }
            final String name = nameAndValue[0];
            final String value = nameAndValue[1];
            // Split parts are never null, so put returns non-null exactly for a repeated key;
            // "a=1|a=2" throws.
            final String existingValue = map.put(name, value);
            if (existingValue != null) {
                throw new IllegalArgumentException("detected multiple values mapped to same key in input string [" + input + "]");
            }
        }
        return map;
    }
}

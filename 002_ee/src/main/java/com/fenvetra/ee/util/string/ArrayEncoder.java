package com.fenvetra.ee.util.string;

import com.fenvetra.ee.util.collections.CollectionHelper;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class encodes/decodes arrays.
 */
public class ArrayEncoder
{
    public static final char DELIMITER = '|';

    /**
     * The delimiter is escaped because '|' means alternation in a regex, and an unescaped "|"
     * would split between every character.
     */
    public static final String DELIMITER_REGEX = "\\" + DELIMITER;

    private static final int[] EMPTY_INTEGER_ARRAY = new int[0];

    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayEncoder()
    {

    }

    /**
     * Joins the values with '|', for example {1, -2, 30} becomes "1|-2|30". A null array gives
     * null and an empty array gives "".
     */
    public static String integerArrayToString(int[] input)
    {
        if (input == null)
        {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < input.length; i++)
        {
            if (i > 0)
            {
                builder.append(DELIMITER);
            }
            builder.append(input[i]);
        }

        return builder.toString();
    }

    public static int[] stringToIntegerArray(String input)
    {
        if (input == null)
        {
            return null;
        }

        // Surrounding whitespace is ignored, so a blank input decodes to an empty array instead of
        // failing to parse.
        input = input.trim();

        if (input.length() == 0)
        {
            return EMPTY_INTEGER_ARRAY;
        }

        String[] strings = StringRegexOperations.split(input, DELIMITER_REGEX);
        int[] integers = new int[strings.length];

        for (int i = 0; i < strings.length; i++)
        {
            try
            {
                // Each element is trimmed, so "1 | 2" decodes to {1, 2}.
                integers[i] = Integer.parseInt(strings[i].trim());
            }
            catch (NumberFormatException e)
            {
                // The exception is rethrown with the whole input and the bad element, for example
                // the empty element in "1||2".
                throw new NumberFormatException("input [" + input + "] cannot be decoded into an integer array because of element [" + strings[i] + "]");
            }
        }

        return integers;
    }

    @Deprecated
    public static String stringArrayToString(String... input)
    {
        return stringArrayToString(input, DELIMITER);
    }

    @Deprecated
    public static String safeStringArrayToString(String... input)
    {
        // A null array gives "" rather than null, so callers cannot tell null apart from an empty
        // array.
        String encoded = stringArrayToString(input, DELIMITER);
        return encoded == null ? "" : encoded;
    }

    public static String safeStringArrayToString(Collection<String> input)
    {
        String encoded = stringArrayToString(input, DELIMITER);
        return encoded == null ? "" : encoded;
    }

    public static String safeStringArrayToString(Collection<String> input, char delimiter) {
        String encoded = stringArrayToString(input, delimiter);
        return encoded == null ? "" : encoded;
    }

    public static String stringArrayToString(String[] input, char delimiter)
    {
        if (input == null)
        {
            return null;
        }

        return stringArrayToString(CollectionHelper.asList(input), delimiter);
    }

    /**
     * Each element is checked before it is appended, so an element holding the delimiter throws.
     * Otherwise that element would split into two on decoding.
     */
    public static String stringArrayToString(Collection<String> input, char delimiter)
    {
        if (input == null)
        {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        boolean isStart = true;
        for (String ele : input)
        {
            // A null element throws NullPointerException inside the check. It is never written out
            // as "null".
            EncoderHelper.assertElementDoesNotContainDelimiter(ele, delimiter);

            if (!isStart)
            {
                builder.append(delimiter);
            }
            builder.append(ele);

            isStart = false;
        }

        return builder.toString();
    }

    /**
     * Builds an encoded string from the elements present in the {@code input} list. Only the elements between the
     * {@code start} and the {@code end} indices are considered, both ends inclusive. For this encoded string, a
     * delimiter char is used which is excluded from individual string elements of the {@code input}
     *
     * @param input     Input list whose elements are to be encoded
     * @param start     Starting index (inclusive)
     * @param end       Ending index (inclusive)
     * @param delimiter The delimiter to use for the encoding
     */
    public static String stringArrayToString(List<String> input, int start, int end, char delimiter)
    {
        if (input == null)
        {
            return null;
        }
        // start == end is allowed and encodes exactly one element.
        if (start > end)
        {
            throw new IllegalArgumentException("start should be lesser than end start [" + start + "] end [" + end + "]");
        }
        // A negative start is not checked here and fails in input.get.
        if (end >= input.size())
        {
            throw new IllegalArgumentException("end index should not be >= the size. end [" + end + "] size [" + input.size() + "]");
        }

        StringBuilder builder = new StringBuilder();

        boolean isStart = true;
        for (int i = start; i <= end; i++)
        {
            final String ele = input.get(i);
            EncoderHelper.assertElementDoesNotContainDelimiter(ele, delimiter);

            if (!isStart)
            {
                builder.append(delimiter);
            }
            builder.append(ele);

            isStart = false;
        }

        return builder.toString();
    }

    /**
     * Same as {@link #stringToStringArray(String, String)} except that the delimiter is the character {@link #DELIMITER}
     */
    public static String[] stringToStringArray(String input)
    {
        return stringToStringArray(input, DELIMITER_REGEX);
    }

    /**
     * The default is returned only for null input. Blank input still gives an empty array.
     */
    public static String[] stringToStringArray(String input, String[] defaultStringArray)
    {
        String[] results = stringToStringArray(input, DELIMITER_REGEX);

        if (results == null)
        {
            return defaultStringArray;
        }

        return results;
    }

    /**
     * Decodes the {@code input} string to a String[] object. This decoding process uses the {@code delimiterRegex} delimiter
     * in order to break the {@code input} string into sub-strings
     */
    public static String[] stringToStringArray(String input, String delimiterRegex)
    {
        if (input == null)
        {
            return null;
        }

        // Trimming applies only to the whole input. Elements keep their own spaces, and an input
        // of only delimiters may decode to fewer elements than were encoded.
        input = input.trim();

        if (input.length() == 0)
        {
            return EMPTY_STRING_ARRAY;
        }

        return StringRegexOperations.split(input, delimiterRegex);
    }

    public static String[] safeStringToStringArray(String input)
    {
        String[] strArr = stringToStringArray(input);
        return strArr == null ? EMPTY_STRING_ARRAY : strArr;
    }

    public static String[] safeStringToStringArray(String input, char delimiter)
    {
        // The char is quoted, so characters such as '|' or '.' split as themselves.
        String[] array = stringToStringArray(input, Pattern.quote(String.valueOf(delimiter)));
        return array == null ? EMPTY_STRING_ARRAY : array;
    }

    public static String longArrayToString(Collection<Long> input, char delimiter)
    {
        if (input == null)
        {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        boolean isStart = true;
        for (Long ele : input)
        {
            if (!isStart)
            {
                builder.append(delimiter);
            }

            // A null element in the collection throws NullPointerException.
            builder.append(ele.longValue());

            isStart = false;
        }

        return builder.toString();
    }

    public static void main(String[] args)
    {
        // Two empty strings encode to "|". Decoding that string shows whether the element count
        // survives a round trip.
        String[] strs = new String[] { "", "" };

        String str = stringArrayToString(strs);
        System.out.println(str);
        System.out.println(stringToStringArray(str).length);
        
    }
}

package com.fenvetra.ee.util.string;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Null-safe string tests, parsing with defaults, and comma-separated lists.
 */
public class StringOperations {

    private static final Pattern SYSTEM_PROPERTY_REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

    private StringOperations() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * "true" or "false" in any letter case; anything else, null included, gives the default.
     */
    public static boolean safeParseBoolean(String s, boolean defaultValue) {
        if (s != null) {
            String trimmed = s.trim();
            if (trimmed.equalsIgnoreCase("true")) {
                return true;
            }
            if (trimmed.equalsIgnoreCase("false")) {
                return false;
            }
        }
        return defaultValue;
    }

    public static long safeParseLong(String s, long defaultValue) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static int safeParseInteger(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * Equal ignoring letter case; two nulls are equal, a null and a string are not.
     */
    public static boolean eqIgnoresCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Equal, or both null.
     */
    public static boolean eqOrNull(String a, String b) {
        return Objects.equals(a, b);
    }

    /**
     * The trimmed, non-empty elements of a comma-separated string; null gives an empty array.
     */
    public static String[] parseCommaSeparatedStringToArray(String s) {
        if (s == null) {
            return new String[0];
        }
        List<String> elements = new ArrayList<String>();
        for (String element : s.split(",")) {
            if (element.trim().length() > 0) {
                elements.add(element.trim());
            }
        }
        return elements.toArray(new String[0]);
    }

    public static String convertToCommaSeparateString(Set<String> elements) {
        return String.join(",", elements);
    }

    /**
     * Replaces each "${name}" by the system property name; references to unset properties stay.
     */
    public static String resolveSystemPropertiesIfAny(String s) {
        Matcher matcher = SYSTEM_PROPERTY_REFERENCE.matcher(s);
        StringBuffer resolved = new StringBuffer();
        while (matcher.find()) {
            String value = System.getProperty(matcher.group(1));
            matcher.appendReplacement(resolved, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        return matcher.appendTail(resolved).toString();
    }

    public static String objectArrayToString(Object[] objects) {
        return Arrays.toString(objects);
    }
}

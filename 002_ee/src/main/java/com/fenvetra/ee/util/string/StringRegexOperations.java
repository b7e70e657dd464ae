package com.fenvetra.ee.util.string;

import java.util.regex.Pattern;

public class StringRegexOperations {

    private StringRegexOperations() {
    }

    /**
     * Splits around the matches of the regular expression, as String.split does: trailing empty
     * strings are left out.
     */
    public static String[] split(String input, String regex) {
        return Pattern.compile(regex).split(input);
    }
}

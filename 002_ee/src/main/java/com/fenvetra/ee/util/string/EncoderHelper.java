/*
 * Rejects an element that contains a given delimiter, so encoders join only elements that split
 * back cleanly.
 */
package com.fenvetra.ee.util.string;

class EncoderHelper
{
    private EncoderHelper()
    {
        // implement a private constructor to prevent instantiation
    }

    public static void assertElementDoesNotContainDelimiter(String element, char delimiter)
    {
        // A null element throws NullPointerException here.
        if (element.indexOf(delimiter) != -1)
        {
            throw new IllegalArgumentException("The input element [" + element + "] contains the delimiter [" + delimiter + "]");
        }
    }
}

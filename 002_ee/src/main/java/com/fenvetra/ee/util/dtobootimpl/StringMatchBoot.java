package com.fenvetra.ee.util.dtobootimpl;

/**
 * A test of a string against a value.
 */
public class StringMatchBoot {

    private final StringMatchBootType type;
    private final String value;

    public StringMatchBoot(StringMatchBootType type, String value) {
        this.type = type;
        this.value = value;
    }

    /** Whether the string matches by the type. */
    public boolean matches(String s) {
        return type == StringMatchBootType.ANY_METHOD ? !s.startsWith("<") : value.equals(s);
    }
}

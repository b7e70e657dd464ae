package com.fenvetra.ee.util.dtobootimpl;

public enum StringMatchBootType {
    EQUALS,
    /** Every method name, constructors and initializers aside. */
    ANY_METHOD
}

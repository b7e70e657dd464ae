package com.fenvetra.ee.util.dtobootimpl;

public enum StringMatchBootType {
    EQUALS
}

/*
 * Wraps a primitive long so it can serve as a key by value: equal values give equal objects and
 * the same hash, and toString prints the plain number.
 */
package com.fenvetra.ee.agent.util.javalang;

/**
 * A long, equal to another of the same value.
 */
public final class ADLong {

    private final long value;

    public ADLong(long value) {
        this.value = value;
    }

    public long get() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ADLong && ((ADLong) other).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}

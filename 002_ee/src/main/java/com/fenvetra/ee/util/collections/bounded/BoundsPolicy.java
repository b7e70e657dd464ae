package com.fenvetra.ee.util.collections.bounded;

/**
 * What a bounded collection or queue does with an element that would take it past its bound.
 */
public enum BoundsPolicy {
    /** The element is taken, and the overflow is reported. */
    WARN_IF_BOUND_EXCEEDED,
    /** The element is dropped without a word. */
    SILENT_FAIL_BOUND_EXCEEDED,
    /** The element is refused with an exception. */
    EXCEPTION_IF_BOUND_EXCEEDED
}

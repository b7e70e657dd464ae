package com.fenvetra.ee.agent.util.reflect;

/**
 * A reflective lookup or call that failed. A lookup that failed before fails again as cached, so
 * that callers log it once.
 */
public class ReflectionException extends Exception {

    private final boolean cached;

    public ReflectionException(String message, Throwable cause, boolean cached) {
        super(message, cause);
        this.cached = cached;
    }

    /** Whether the same lookup failed before. */
    public boolean isCached() {
        return cached;
    }
}

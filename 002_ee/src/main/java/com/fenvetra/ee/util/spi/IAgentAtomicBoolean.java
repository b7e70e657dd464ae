/*
 * Boolean operations with the names and shapes of AtomicBoolean's.
 */
package com.fenvetra.ee.util.spi;

public interface IAgentAtomicBoolean {

    boolean get();

    void set(boolean newValue);

    boolean compareAndSet(boolean expectedValue, boolean newValue);
}

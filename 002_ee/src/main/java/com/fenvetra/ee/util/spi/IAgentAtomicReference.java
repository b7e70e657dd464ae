/*
 * Reference operations with the names and shapes of AtomicReference's.
 */
package com.fenvetra.ee.util.spi;

public interface IAgentAtomicReference<V> {

    V get();

    void set(V newValue);

    V getAndSet(V newValue);
}

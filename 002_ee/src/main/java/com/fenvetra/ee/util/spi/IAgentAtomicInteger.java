/*
 * Int operations with the names and shapes of AtomicInteger's.
 */
package com.fenvetra.ee.util.spi;

public interface IAgentAtomicInteger {

    int get();

    void set(int newValue);

    int incrementAndGet();

    int decrementAndGet();

    int addAndGet(int delta);

    int getAndSet(int newValue);
}

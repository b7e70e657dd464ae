/*
 * Long operations, which AgentAtomicLongImpl meets through AtomicLong's own methods.
 */
package com.fenvetra.ee.util.spi;

public interface IAgentAtomicLong {

    long get();

    void set(long newValue);

    boolean compareAndSet(long expectedValue, long newValue);
}

/*
 * Puts AtomicReference behind IAgentAtomicReference; get, set and getAndSet delegate directly,
 * keeping its atomicity and visibility.
 */
package com.fenvetra.ee.util.javaspecific.atomic;

import com.fenvetra.ee.util.spi.IAgentAtomicReference;

import java.util.concurrent.atomic.AtomicReference;

public class AgentAtomicReferenceImpl<V> implements IAgentAtomicReference<V> {

    private final AtomicReference<V> ref;

    /**
     * Starts out holding null.
     */
    public AgentAtomicReferenceImpl() {
        ref = new AtomicReference<V>();
    }

    public AgentAtomicReferenceImpl(V initialValue) {
        ref = new AtomicReference<V>(initialValue);
    }


    public V get() {
        return ref.get();
    }

    public void set(V v) {
        ref.set(v);
    }

    public V getAndSet(V newValue) {
        return ref.getAndSet(newValue);
    }

    /**
     * Returns the current value's string form, or "null" when nothing is held.
     */
    public String toString() {
        return ref.toString();
    }
}

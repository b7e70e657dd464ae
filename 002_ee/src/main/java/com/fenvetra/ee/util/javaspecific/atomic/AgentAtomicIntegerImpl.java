/*
 * AtomicInteger exposed through IAgentAtomicInteger, adding subtraction by a given delta.
 */
package com.fenvetra.ee.util.javaspecific.atomic;

import com.fenvetra.ee.util.spi.IAgentAtomicInteger;

import java.util.concurrent.atomic.AtomicInteger;

public class AgentAtomicIntegerImpl extends AtomicInteger implements IAgentAtomicInteger {

    /**
     * ZERO is one shared mutable instance, so any change to it is seen by every user.
     */
    public static final AgentAtomicIntegerImpl ZERO = new AgentAtomicIntegerImpl(0);

    public AgentAtomicIntegerImpl() {
        this(0);
    }

    public AgentAtomicIntegerImpl(final int initialValue) {
        super(initialValue);
    }

    public int decrementValueAndGet(final int delta) {
        // Negates delta and adds it: value 10 with delta 3 returns 7.
        return addAndGet(-1 * delta);
    }
}

/*
 * Meets IAgentAtomicLong by inheriting AtomicLong, whose get, set and compareAndSet have the
 * interface's signatures.
 */
package com.fenvetra.ee.util.javaspecific.atomic;

import com.fenvetra.ee.util.spi.IAgentAtomicLong;

import java.util.concurrent.atomic.AtomicLong;

public class AgentAtomicLongImpl extends AtomicLong implements IAgentAtomicLong {

    public AgentAtomicLongImpl() {
    }

    public AgentAtomicLongImpl(long initialValue) {
        super(initialValue);
    }
}

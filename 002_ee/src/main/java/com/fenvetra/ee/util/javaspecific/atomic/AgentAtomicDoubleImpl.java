/*
 * Holds a boxed double in an AtomicReference, so get and set are seen across threads; it offers no
 * compare-and-set or update methods.
 */
package com.fenvetra.ee.util.javaspecific.atomic;

import java.util.concurrent.atomic.AtomicReference;

public class AgentAtomicDoubleImpl {

    private AtomicReference<Double> atomicReference;

    public AgentAtomicDoubleImpl(double input) {
        atomicReference = new AtomicReference<Double>(input);

    }

    public double get() {
        return atomicReference.get().doubleValue();
    }

    public void set(double input) {
        this.atomicReference.set(input);
    }
}

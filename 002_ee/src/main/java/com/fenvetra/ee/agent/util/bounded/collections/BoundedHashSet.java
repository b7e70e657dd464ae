package com.fenvetra.ee.agent.util.bounded.collections;

import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

import java.util.HashSet;

/**
 * A set whose bounds enforcer decides, once the set holds its upper limit, whether a new element
 * is added; by default silently not.
 */
public class BoundedHashSet<E> extends HashSet<E> {

    private final BoundsEnforcer boundsEnforcer;

    public BoundedHashSet(int upperLimit, String serviceName, String propertyName) {
        this.boundsEnforcer = new BoundsEnforcer(serviceName, propertyName, upperLimit, BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED);
    }

    @Override
    public boolean add(E element) {
        return !contains(element) && boundsEnforcer.allowsAdding(size()) && super.add(element);
    }
}

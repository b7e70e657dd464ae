/*
 * Overrides put and putIfAbsent so that only a new key passes through the bounds enforcer;
 * replacing the value of an existing key never consults it. The limit and the policy can be
 * changed on the live map through the enforcer.
 */
package com.fenvetra.ee.agent.util.bounded.collections;

import com.fenvetra.ee.util.collections.AdaptableConcurrentHashMap;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.collections.bounded.IBoundedCollection;

import java.util.Set;

/**
 * A concurrent map with weakly held keys whose bounds enforcer decides, once the map holds its
 * upper limit, whether a new key is added.
 */
public class BoundedConcurrentReferenceHashMap<K, V> extends AdaptableConcurrentHashMap<K, V> implements IBoundedCollection {

    private final BoundsEnforcer boundsEnforcer;

    /**
     * Package-private, so maps are made in this package, as by
     * BoundedConcurrentReferenceHashMapBuilder, which creates the enforcer.
     */
    BoundedConcurrentReferenceHashMap(BoundsEnforcer boundsEnforcer, StaleEntryListener<V> staleEntryListener,
            Set<Option> options) {
        super(staleEntryListener, options);
        this.boundsEnforcer = boundsEnforcer;
    }

    @Override
    public V put(K key, V value) {
        // For example, with limit 100 and size 100: a known key is replaced. A new key goes in
        // only under the warn policy; otherwise null is returned or an exception is thrown.
        return containsKey(key) || boundsEnforcer.allowsAdding(size()) ? super.put(key, value) : null;
    }

    @Override
    public V putIfAbsent(K key, V value) {
        V existing = get(key);
        // A present value is returned without any bound check. A refused new key also returns
        // null, the same as a successful insert of an absent key, so callers can't tell the two
        // apart.
        return existing != null || !boundsEnforcer.allowsAdding(size()) ? existing : super.putIfAbsent(key, value);
    }

    /**
     * Applies from the next new key on; entries already past a lowered bound stay.
     */
    public void setNewPolicy(BoundsPolicy policy) {
        boundsEnforcer.setPolicy(policy);
    }

    public void setNewUpperBound(int upperBound) {
        boundsEnforcer.setUpperLimit(upperBound);
    }

    public BoundsEnforcer getBoundsEnforcer() {
        return boundsEnforcer;
    }
}

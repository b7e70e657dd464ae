package com.fenvetra.ee.agent.util.bounded.collections;

import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.javaspecific.collections.ADConcurrentHashMap;

/**
 * A concurrent map whose bounds enforcer decides, once the map holds its upper limit, whether a
 * new key is added.
 */
public class BoundedConcurrentHashMap<K, V> extends ADConcurrentHashMap<K, V> {

    private final BoundsEnforcer boundsEnforcer;

    public BoundedConcurrentHashMap(int initialCapacity, int upperLimit, BoundsPolicy policy, String serviceName,
            String propertyName) {
        super(initialCapacity);
        this.boundsEnforcer = new BoundsEnforcer(serviceName, propertyName, upperLimit, policy);
    }

    @Override
    public V put(K key, V value) {
        return containsKey(key) || boundsEnforcer.allowsAdding(size()) ? super.put(key, value) : null;
    }
}

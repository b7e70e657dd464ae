/*
 * Collects settings through chained with-methods. On build it creates a fresh BoundsEnforcer from
 * the service name, property name, limit and policy, then a map that uses it. Every build makes a
 * new enforcer, and so a new registration with BoundsEnforcerPropertyListener, even when called
 * twice on the same builder.
 */
package com.fenvetra.ee.agent.util.bounded.collections;

import com.fenvetra.ee.util.collections.AdaptableConcurrentHashMap;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

import java.util.EnumSet;
import java.util.Set;

/**
 * Builds a bounded map with weakly held keys, its bound kept from a service's configuration
 * property.
 */
public class BoundedConcurrentReferenceHashMapBuilder {

    private String serviceName;
    private String propertyName;
    /**
     * Defaults to 0 when unset. With a limit of 0 every new key is already at the bound, because
     * allowsAdding(0) finds 0 not below 0, so the policy decides from the first put.
     */
    private int upperLimit;
    /**
     * Consulted only when no override policy is set in BoundsEnforcer.
     */
    private BoundsPolicy policy;
    private AdaptableConcurrentHashMap.StaleEntryListener<?> staleEntryListener;
    /**
     * Empty unless withOptions replaces it; the set passed there is kept as given, not copied.
     */
    private Set<AdaptableConcurrentHashMap.Option> options = EnumSet.noneOf(AdaptableConcurrentHashMap.Option.class);

    public BoundedConcurrentReferenceHashMapBuilder withServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public BoundedConcurrentReferenceHashMapBuilder withPropertyName(String propertyName) {
        this.propertyName = propertyName;
        return this;
    }

    public BoundedConcurrentReferenceHashMapBuilder withUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
        return this;
    }

    public BoundedConcurrentReferenceHashMapBuilder withPolicy(BoundsPolicy policy) {
        this.policy = policy;
        return this;
    }

    public BoundedConcurrentReferenceHashMapBuilder withStaleEntryListener(AdaptableConcurrentHashMap.StaleEntryListener<?> staleEntryListener) {
        this.staleEntryListener = staleEntryListener;
        return this;
    }

    public BoundedConcurrentReferenceHashMapBuilder withOptions(Set<AdaptableConcurrentHashMap.Option> options) {
        this.options = options;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <K, V> BoundedConcurrentReferenceHashMap<K, V> build() {
        // The listener's value type is cast without a check here. A listener written for another
        // value type fails only when it is called, not at build.
        return new BoundedConcurrentReferenceHashMap<K, V>(new BoundsEnforcer(serviceName, propertyName, upperLimit, policy),
                (AdaptableConcurrentHashMap.StaleEntryListener<V>) staleEntryListener, options);
    }
}

package com.fenvetra.ee.util.javaspecific.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The agent's concurrent hash map.
 */
public class ADConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {

    public ADConcurrentHashMap() {
    }

    public ADConcurrentHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    public boolean isADCHMEmpty() {
        return isEmpty();
    }

    public ADIterator<K> keySetIterator() {
        return new ADIterator<K>(keySet().iterator());
    }

    /**
     * A copy of the keys at the time of the call.
     */
    public Collection<K> getAllKeys() {
        return new ArrayList<K>(keySet());
    }
}

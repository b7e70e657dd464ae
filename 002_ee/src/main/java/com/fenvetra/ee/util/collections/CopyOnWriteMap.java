/*
 * A map for many readers and few writers: put and remove, synchronized with each other, copy the
 * current map into a new HashMap, change the copy, then swap the volatile reference. get and
 * entrySet read the last map swapped in, with no lock.
 */
package com.fenvetra.ee.util.collections;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map whose every change copies it, so that reading it never needs a lock.
 */
public class CopyOnWriteMap<K, V> extends AbstractMap<K, V> {

    private volatile Map<K, V> map = Collections.emptyMap();

    @Override
    public synchronized V put(K key, V value) {
        Map<K, V> copy = new HashMap<K, V>(map);
        V previous = copy.put(key, value);
        // The swap comes only after the change, so a reader sees the old map or the new one whole.
        map = copy;
        return previous;
    }

    @Override
    public synchronized V remove(Object key) {
        Map<K, V> copy = new HashMap<K, V>(map);
        V previous = copy.remove(key);
        map = copy;
        return previous;
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return Collections.unmodifiableMap(map).entrySet();
    }
}

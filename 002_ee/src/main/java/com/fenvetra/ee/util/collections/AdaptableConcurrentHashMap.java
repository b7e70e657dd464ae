/*
 * Wraps each stored key in a WeakKey registered with a reference queue, so the collector enqueues
 * it once the key is otherwise unreachable. Every operation except clear first drains that queue,
 * removing each dead entry and passing its value to the listener. Lookups build unregistered probe
 * WeakKeys that match stored ones by the referent's equality or identity. The hash is fixed when a
 * WeakKey is made, so a dead key still finds its bucket.
 */
package com.fenvetra.ee.util.collections;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A concurrent map that holds its keys weakly: once a key is collected its entry is dropped, and
 * the entry's value is handed to the stale entry listener. Keys compare by equality, or by
 * identity with that option.
 */
public class AdaptableConcurrentHashMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {

    /** How the map compares its keys. */
    public enum Option {
        /** Keys are the same when they are the same object, not when they are equal. */
        IDENTITY_COMPARISONS
    }

    /** Told of the value of each entry dropped because its key was collected. */
    public interface StaleEntryListener<V> {
        void removedValue(V value);
    }

    private final ConcurrentHashMap<WeakKey<K>, V> map = new ConcurrentHashMap<WeakKey<K>, V>();
    private final ReferenceQueue<K> collectedKeys = new ReferenceQueue<K>();
    private final StaleEntryListener<V> staleEntryListener;
    /**
     * With identity comparisons, new String("a") and a second new String("a") are two entries;
     * without them, the second put replaces the first's value.
     */
    private final boolean identityComparisons;

    public AdaptableConcurrentHashMap(StaleEntryListener<V> staleEntryListener, Set<Option> options) {
        this.staleEntryListener = staleEntryListener;
        this.identityComparisons = options.contains(Option.IDENTITY_COMPARISONS);
    }

    @Override
    public V get(Object key) {
        dropStaleEntries();
        // The probe passes no queue, so it is never enqueued.
        return map.get(new WeakKey<Object>(key, null, identityComparisons));
    }

    @Override
    public boolean containsKey(Object key) {
        // ConcurrentHashMap holds no null values, so a null from get means the key is absent.
        return get(key) != null;
    }

    @Override
    public V put(K key, V value) {
        dropStaleEntries();
        // Only stored keys are registered with the queue. A null value is refused by
        // ConcurrentHashMap with a NullPointerException.
        return map.put(new WeakKey<K>(key, collectedKeys, identityComparisons), value);
    }

    public V putIfAbsent(K key, V value) {
        dropStaleEntries();
        return map.putIfAbsent(new WeakKey<K>(key, collectedKeys, identityComparisons), value);
    }

    @Override
    public V remove(Object key) {
        dropStaleEntries();
        return map.remove(new WeakKey<Object>(key, null, identityComparisons));
    }

    public boolean remove(Object key, Object value) {
        dropStaleEntries();
        return map.remove(new WeakKey<Object>(key, null, identityComparisons), value);
    }

    public boolean replace(K key, V oldValue, V newValue) {
        dropStaleEntries();
        return map.replace(new WeakKey<K>(key, null, identityComparisons), oldValue, newValue);
    }

    public V replace(K key, V value) {
        dropStaleEntries();
        return map.replace(new WeakKey<K>(key, null, identityComparisons), value);
    }

    @Override
    public int size() {
        dropStaleEntries();
        return map.size();
    }

    @Override
    public void clear() {
        // Does not drain the queue and tells the listener nothing. Keys of cleared entries that
        // are polled later find no entry, since remove returns null.
        map.clear();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        dropStaleEntries();
        // This is a live view: its size reads the map directly and may count dead entries that the
        // iterator skips.
        return new AbstractSet<Map.Entry<K, V>>() {
            public Iterator<Map.Entry<K, V>> iterator() {
                return new EntryIterator();
            }

            public int size() {
                return map.size();
            }
        };
    }

    private void dropStaleEntries() {
        for (Reference<? extends K> key = collectedKeys.poll(); key != null; key = collectedKeys.poll()) {
            // The queue returns the WeakKey object itself. Its referent is gone, but equals
            // matches it by the same-object check, and the fixed hash finds its bucket.
            V value = map.remove(key);
            if (value != null && staleEntryListener != null) {
                staleEntryListener.removedValue(value);
            }
        }
    }

    /** The entries whose keys are not collected. */
    private final class EntryIterator implements Iterator<Map.Entry<K, V>> {

        private final Iterator<Map.Entry<WeakKey<K>, V>> entries = map.entrySet().iterator();
        private Map.Entry<K, V> next;
        private WeakKey<K> lastKey;

        public boolean hasNext() {
            while (next == null && entries.hasNext()) {
                Map.Entry<WeakKey<K>, V> entry = entries.next();
                // Takes a strong reference now. A null means the key was collected, and the entry
                // is skipped.
                K key = entry.getKey().get();
                if (key != null) {
                    // The copy holds the key strongly while the caller keeps the entry, and its
                    // setValue throws UnsupportedOperationException.
                    next = new SimpleImmutableEntry<K, V>(key, entry.getValue());
                    lastKey = entry.getKey();
                }
            }
            return next != null;
        }

        public Map.Entry<K, V> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            Map.Entry<K, V> entry = next;
            next = null;
            return entry;
        }

        public void remove() {
            // Removes by the stored WeakKey object, so the same-object check matches even if the
            // referent has since been collected.
            map.remove(lastKey);
        }
    }

    /** A key held weakly, equal to another holding an equal key, or the same one by identity. */
    private static final class WeakKey<K> extends WeakReference<K> {

        private final int hash;
        private final boolean identity;

        WeakKey(K key, ReferenceQueue<? super K> queue, boolean identity) {
            super(key, queue);
            // Computed once, while the referent is reachable, so the hash stays valid after
            // collection.
            this.hash = identity ? System.identityHashCode(key) : key.hashCode();
            this.identity = identity;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof WeakKey)) {
                return false;
            }
            Object key = get();
            // A cleared referent equals nothing but itself, so a probe never matches a dead entry.
            return key != null && (identity ? key == ((WeakKey<?>) other).get() : key.equals(((WeakKey<?>) other).get()));
        }
    }
}

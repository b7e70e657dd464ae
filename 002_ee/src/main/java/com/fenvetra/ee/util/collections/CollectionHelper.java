/*
 * Static pass-throughs to java.util collection methods, kept in one helper; the private
 * constructor keeps the class from being instantiated.
 */
package com.fenvetra.ee.util.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionHelper {

    private CollectionHelper() {
    }

    @SafeVarargs
    public static <T> List<T> asList(T... elements) {
        // The list is fixed-size and backed by the array, so add and remove throw
        // UnsupportedOperationException and set writes through to the array.
        return Arrays.asList(elements);
    }

    public static <T> void addAll(Collection<T> collection, Collection<? extends T> elements) {
        collection.addAll(elements);
    }

    public static <T> void addToCollection(Collection<T> collection, T element) {
        collection.add(element);
    }

    /** The set, its every access synchronized. */
    public static <T> Set<T> createSynchronizedHashSet(Set<T> set) {
        return Collections.synchronizedSet(set);
    }

    /**
     * An empty, immutable map that can be serialized.
     */
    public static <K, V> Map<K, V> emptySerializableMap() {
        return Collections.emptyMap();
    }
}

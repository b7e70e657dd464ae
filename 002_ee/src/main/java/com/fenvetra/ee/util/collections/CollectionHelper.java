package com.fenvetra.ee.util.collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CollectionHelper {

    private CollectionHelper() {
    }

    @SafeVarargs
    public static <T> List<T> asList(T... elements) {
        return Arrays.asList(elements);
    }

    /**
     * An empty, immutable map that can be serialized.
     */
    public static <K, V> Map<K, V> emptySerializableMap() {
        return Collections.emptyMap();
    }
}

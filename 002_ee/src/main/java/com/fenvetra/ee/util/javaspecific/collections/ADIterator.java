/*
 * Passes each call straight to the wrapped iterator, so the order, the behaviour under concurrent
 * change and whether remove works are that iterator's.
 */
package com.fenvetra.ee.util.javaspecific.collections;

import java.util.Iterator;

/**
 * The agent's iterator over another iterator.
 */
public class ADIterator<K> implements Iterator<K> {

    private final Iterator<K> iterator;

    public ADIterator(Iterator<K> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public K next() {
        return iterator.next();
    }

    public void remove() {
        iterator.remove();
    }
}

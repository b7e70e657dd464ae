package com.fenvetra.ee.util.javaspecific.collections;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A way to namespace the immutable object lists so we can verify if a particular list being passed
 * around is immutable or not. The hash code is cached until the list is modified.
 */
public class ADImmutableObjectList<E> extends ArrayList<E> {
  /**
   * Only valid while dirtyHash is false. Changes through iterators, subList or removeAll skip the
   * overrides, and changes made to the elements themselves also leave a stale hash.
   */
  private int cachedHashCode;
  private boolean dirtyHash = true;

  public ADImmutableObjectList() {
  }

  public ADImmutableObjectList(int initialCapacity) {
    super(initialCapacity);
  }

  public ADImmutableObjectList(Collection<? extends E> c) {
    super(c);
  }

  public E set(int index, E element) {
    dirtyHash = true;
    return super.set(index, element);
  }

  public boolean add(E e) {
    dirtyHash = true;
    return super.add(e);
  }

  public void add(int index, E element) {
    dirtyHash = true;
    super.add(index, element);
  }

  public E remove(int index) {
    dirtyHash = true;
    return super.remove(index);
  }

  public boolean remove(Object o) {
    dirtyHash = true;
    return super.remove(o);
  }

  public void clear() {
    dirtyHash = true;
    super.clear();
  }

  public boolean addAll(Collection<? extends E> c) {
    dirtyHash = true;
    return super.addAll(c);
  }

  public boolean addAll(int index, Collection<? extends E> c) {
    dirtyHash = true;
    return super.addAll(index, c);
  }

  public int hashCode() {
    if (dirtyHash) {
      // The cache is not synchronized; with concurrent readers the work is at most repeated, while
      // a concurrent change can leave a stale value.
      cachedHashCode = super.hashCode();
      dirtyHash = false;
    }
    return cachedHashCode;
  }

  /**
   * Delegates to the list equality of the superclass, which compares the elements in order.
   *
   * @param o , the other object to compare.
   * @return true if <tt>o</tt> is a list with equal elements in the same order, <code>false</code> otherwise.
   */
  public boolean equals(Object o) {
    return super.equals(o);
  }
}

package com.fenvetra.ee.util.javaspecific.collections;

import java.util.Collection;

/**
 * Only works with components that have well defined equals
 *
 * @param <K>
 */
public class ADConcurrentSet<K> {

  /**
   * One shared placeholder value for every key, since only the keys matter.
   */
  private static Object DUMMY = new Object();

  ADConcurrentHashMap<K, Object> m;

  public ADConcurrentSet() {
    m = new ADConcurrentHashMap<>();
  }

  public boolean add(K obj) {
    // Returns true when the key was added, as Set.add does.
    return m.putIfAbsent(obj, DUMMY) == null;
  }

  public boolean contains(K k) {
    return m.containsKey(k);
  }

  public boolean isEmpty() {
    return m.isADCHMEmpty();
  }

  public ADIterator<K> itemsIterator() {
    return m.keySetIterator();
  }

  public boolean remove(K toRemove) {
    return m.remove(toRemove) != null;
  }

  public int size() {
    return m.size();
  }

  public void clear() {
    m.clear();
  }

  /**
   * Wraps the key set iterator directly, unlike itemsIterator, which uses keySetIterator.
   */
  public ADIterator<K> iterator() {
    return new ADIterator<K>(m.keySet().iterator());
  }

  /**
   * @return the keys of the set as a collection
   */
  public Collection<K> getProperSet() {
    return m.getAllKeys();
  }
}

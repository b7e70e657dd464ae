package com.fenvetra.ee.util.javaspecific.collections;

import java.lang.reflect.Array;
import java.util.Date;

/**
 * Array like implementation
 *
 * @param <T> the non null type of elements
 */
public class ADArrayMap<T> {

  public static final int DEFAULT_INCREMENT = 10;
  public static final int DEFAULT_INITIAL_SIZE = 10;

  /**
   * Created lazily on the first non-null put. Its component type is the runtime class of that
   * first value, so putting a value of a sibling subclass later throws ArrayStoreException.
   */
  T[] array = null;

  private final int initialSize;
  private final int increment;

  public ADArrayMap() {
    this(DEFAULT_INITIAL_SIZE);
  }

  public ADArrayMap(int initialSize) {
    this(initialSize, DEFAULT_INCREMENT);
  }

  public ADArrayMap(int initialSize, int increment) {
    this.initialSize = initialSize;
    this.increment = increment;
  }

  public synchronized void reset(int index) {
    // Indexes beyond the array, or any index before the first put, are ignored. Negative indexes
    // still throw.
    if (array != null && index < array.length) {
      array[index] = null;
    }
  }

  /**
   * puts the value in the map
   *
   * @param index the valid index
   * @param value the value, null resets the index
   */
  public synchronized void put(int index, T value) {
    if (value == null) {
      reset(index);
      return;
    }
    if (array == null || index >= array.length) {
      expandArray(index, value);
    }
    array[index] = value;
  }

  /**
   * @param index an index within the allocated array
   * @return the value at the index, null if none is set
   */
  public T get(int index) {
    // Not synchronized, and it throws when nothing has been put yet or the index is past the end.
    return array[index];
  }

  /**
   * @param index the index that must fit into the array
   * @param value to create the array with
   */
  private void expandArray(int index, T value) {
    if (array == null) {
      array = createEmptyArray(value.getClass(), initialSize);
    }
    if (index >= array.length) {
      // round the new size up to the next multiple of the increment
      int newSize = index + increment;
      // For example, index 33 with increment 10 gives 43 minus 3, so 40 slots, and index 33 fits.
      int remainder = newSize % increment;
      newSize = newSize - remainder;
      T[] newArray = createEmptyArray(value.getClass(), newSize);
      System.arraycopy(array, 0, newArray, 0, array.length);
      array = newArray;
    }
  }

  /**
   * Creates the array of the right type and size and fills with null values
   *
   * @param valueClass the component type of the array
   * @return the empty array of the given _size
   */
  private T[] createEmptyArray(Class valueClass, int _size) {
    T[] newArray = (T[]) Array.newInstance(valueClass, _size);
    // Array.newInstance already fills the array with nulls, so this loop changes nothing.
    for (int i = 0; i < newArray.length; i++) {
      newArray[i] = null;
    }
    return newArray;
  }

  public static void main(String[] args) {
    ADArrayMap<Date> map = new ADArrayMap<Date>();
    map.put(0, new Date(0));
    map.put(10, new Date(1));
    map.put(10, new Date(3));
    map.put(33, new Date(4));
    // Index 10 grows the array to 20, then index 33 grows it to 40.
    if (map.array.length != 40) {
      throw new AssertionError("Map length not 40");
    }
    if (map.get(0).getTime() != 0) {
      throw new AssertionError("Fail");
    }
    if (map.get(10).getTime() != 3) {
      throw new AssertionError("Fail");
    }
    if (map.get(33).getTime() != 4) {
      throw new AssertionError("Fail");
    }
  }
}

/*
 * Tests that nested AnyValue arrays and key-value lists compare, hash and print by their content,
 * and that both factories refuse a null list or map with a message naming it.
 */
package io.opentelemetry.sdk.logging.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class AnyValueTest {

  @Test
  void nestedValuesCompareHashAndPrint() {
    AnyValue empty = AnyValue.arrayAnyValue(Collections.emptyList());
    // The two maps differ in class, in insertion order, and in the kind of empty map they hold,
    // yet the values must be equal, because map equality ignores all three.
    Map<String, AnyValue> first = new LinkedHashMap<>();
    first.put("tags", AnyValue.arrayAnyValue(Arrays.asList(empty, empty)));
    first.put("attrs", AnyValue.kvlistAnyValue(Collections.emptyMap()));
    Map<String, AnyValue> second = new HashMap<>();
    second.put("attrs", AnyValue.kvlistAnyValue(new HashMap<>()));
    second.put("tags", AnyValue.arrayAnyValue(Arrays.asList(empty, empty)));

    AnyValue kvlist = AnyValue.kvlistAnyValue(first);
    AnyValue same = AnyValue.kvlistAnyValue(second);
    assertEquals(kvlist, same);
    assertEquals(kvlist.hashCode(), same.hashCode());
    assertEquals(2, ((AnyValue.AnyValueKvlist) kvlist).getKvlistValue().size());
    // A key-value list never equals an array, even an array that holds that same list.
    assertNotEquals(kvlist, AnyValue.arrayAnyValue(Collections.singletonList(kvlist)));
    // Arrays compare element by element in order, so swapping the same two elements makes the
    // values unequal.
    assertNotEquals(AnyValue.arrayAnyValue(Arrays.asList(empty, kvlist)),
        AnyValue.arrayAnyValue(Arrays.asList(kvlist, empty)));
    // The printed order is tags, then attrs, which is the LinkedHashMap's insertion order;
    // printing the HashMap-backed value could give another order.
    assertEquals("AnyValueKvlist{kvlistValue={tags=AnyValueArray{arrayValue=["
        + "AnyValueArray{arrayValue=[]}, AnyValueArray{arrayValue=[]}]}, "
        + "attrs=AnyValueKvlist{kvlistValue={}}}}", kvlist.toString());
  }

  @Test
  void nullListOrMapIsRefused() {
    assertEquals("Null arrayValue",
        assertThrows(NullPointerException.class, () -> AnyValue.arrayAnyValue(null)).getMessage());
    assertEquals("Null kvlistValue",
        assertThrows(NullPointerException.class, () -> AnyValue.kvlistAnyValue(null)).getMessage());
  }
}

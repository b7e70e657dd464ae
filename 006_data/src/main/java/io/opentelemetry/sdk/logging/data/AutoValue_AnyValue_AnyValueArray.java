/*
 * Wraps a non-null list of AnyValue elements in a value object. Its string form, equality and hash
 * code all come from that single list held in a final field.
 */
package io.opentelemetry.sdk.logging.data;

import java.util.List;

final class AutoValue_AnyValue_AnyValueArray extends AnyValue.AnyValueArray {

  private final List<AnyValue> arrayValue;

  AutoValue_AnyValue_AnyValueArray(
      List<AnyValue> arrayValue) {
    // Rejecting null here lets equals and hashCode call methods on the field without null checks.
    if (arrayValue == null) {
      throw new NullPointerException("Null arrayValue");
    }
    this.arrayValue = arrayValue;
  }

  @Override
  public List<AnyValue> getArrayValue() {
    return arrayValue;
  }

  @Override
  public String toString() {
    return "AnyValueArray{"
        + "arrayValue=" + arrayValue
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any AnyValueArray implementation is accepted and read through its getter, so equal lists
    // mean equal objects whatever the concrete class.
    if (o instanceof AnyValue.AnyValueArray) {
      AnyValue.AnyValueArray that = (AnyValue.AnyValueArray) o;
      return this.arrayValue.equals(that.getArrayValue());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // The seed works out to 1000003 and is XORed with the list hash, so an empty list (hash 1)
    // gives 1000002.
    h$ *= 1000003;
    h$ ^= this.arrayValue.hashCode();
    return h$;
  }

}

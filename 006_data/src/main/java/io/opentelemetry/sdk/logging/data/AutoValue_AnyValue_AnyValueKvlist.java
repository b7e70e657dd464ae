/*
 * Wraps a non-null map from string keys to AnyValue entries in a value object. Its string form,
 * equality and hash code all come from that single map held in a final field.
 */
package io.opentelemetry.sdk.logging.data;

import java.util.Map;

final class AutoValue_AnyValue_AnyValueKvlist extends AnyValue.AnyValueKvlist {

  private final Map<String, AnyValue> kvlistValue;

  AutoValue_AnyValue_AnyValueKvlist(
      Map<String, AnyValue> kvlistValue) {
    // Rejecting null here lets equals and hashCode use the field directly.
    if (kvlistValue == null) {
      throw new NullPointerException("Null kvlistValue");
    }
    this.kvlistValue = kvlistValue;
  }

  @Override
  public Map<String, AnyValue> getKvlistValue() {
    return kvlistValue;
  }

  @Override
  public String toString() {
    return "AnyValueKvlist{"
        + "kvlistValue=" + kvlistValue
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any AnyValueKvlist implementation compares through its getter, so map equality decides the
    // result whatever the entry order or concrete class.
    if (o instanceof AnyValue.AnyValueKvlist) {
      AnyValue.AnyValueKvlist that = (AnyValue.AnyValueKvlist) o;
      return this.kvlistValue.equals(that.getKvlistValue());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // The seed works out to 1000003 and is XORed with the map hash, so an empty map (hash 0) gives
    // 1000003.
    h$ *= 1000003;
    h$ ^= this.kvlistValue.hashCode();
    return h$;
  }

}

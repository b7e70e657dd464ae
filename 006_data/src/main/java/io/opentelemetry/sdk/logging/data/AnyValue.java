package io.opentelemetry.sdk.logging.data;

import java.util.List;
import java.util.Map;

/** A log value that is an array of values or a list of keyed values, nested to any depth. */
public abstract class AnyValue {

  AnyValue() {
  }

  /** Returns an array value holding {@code arrayValue}; a null list is refused. */
  public static AnyValue arrayAnyValue(List<AnyValue> arrayValue) {
    return new AutoValue_AnyValue_AnyValueArray(arrayValue);
  }

  /** Returns a key-value list value holding {@code kvlistValue}; a null map is refused. */
  public static AnyValue kvlistAnyValue(Map<String, AnyValue> kvlistValue) {
    return new AutoValue_AnyValue_AnyValueKvlist(kvlistValue);
  }

  /** An array of values. */
  public abstract static class AnyValueArray extends AnyValue {

    AnyValueArray() {
    }

    public abstract List<AnyValue> getArrayValue();
  }

  /** A list of values by key. */
  public abstract static class AnyValueKvlist extends AnyValue {

    AnyValueKvlist() {
    }

    public abstract Map<String, AnyValue> getKvlistValue();
  }
}

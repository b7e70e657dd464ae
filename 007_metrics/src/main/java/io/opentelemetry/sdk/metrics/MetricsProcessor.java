/*
 * Declares callbacks that each receive a context, an instrument and labels, and return a value of
 * the same type as the labels or measurement they were given.
 */
package io.opentelemetry.sdk.metrics;

import io.opentelemetry.common.Labels;
import io.opentelemetry.context.Context;
import io.opentelemetry.metrics.Instrument;

/** Hooks invoked when labels are bound and when measurements are recorded. */
public interface MetricsProcessor {
  /**
   * Takes the labels being bound and returns a Labels value.
   */
  Labels onLabelsBound(
      @SuppressWarnings("unused") Context context,
      @SuppressWarnings("unused") Instrument instrument,
      @SuppressWarnings("unused") Labels labels);

  /**
   * Takes a long measurement together with its labels and returns a long.
   */
  long onLongMeasurement(
      @SuppressWarnings("unused") Context context,
      @SuppressWarnings("unused") Instrument instrument,
      @SuppressWarnings("unused") Labels labels,
      @SuppressWarnings("unused") long value);

  /**
   * Mirrors the long variant for double measurements, returning a double.
   */
  double onDoubleMeasurement(
      @SuppressWarnings("unused") Context context,
      @SuppressWarnings("unused") Instrument instrument,
      @SuppressWarnings("unused") Labels labels,
      @SuppressWarnings("unused") double value);
}

/*
 * A MetricsProcessor that adds a fixed tenant label when labels are bound and divides each long or
 * double measurement by one million; the measurement hooks ignore their context, instrument and
 * labels.
 */
package io.opentelemetry.sdk.metrics;

import io.opentelemetry.common.Labels;
import io.opentelemetry.context.Context;
import io.opentelemetry.metrics.Instrument;

/** The README's example: adds a tenant label and records measurements in milliseconds. */
public class TenantMetricsProcessor implements MetricsProcessor {
  @Override
  public Labels onLabelsBound(Context context, Instrument instrument, Labels labels) {
    return labels.toBuilder().setLabel("tenant", "acme").build();
  }

  @Override
  public long onLongMeasurement(Context context, Instrument instrument, Labels labels, long value) {
    // Long division truncates toward zero, so 1,999,999 gives 1 and any value below one million
    // gives 0.
    return value / 1_000_000;
  }

  @Override
  public double onDoubleMeasurement(
      Context context, Instrument instrument, Labels labels, double value) {
    return value / 1e6;
  }
}

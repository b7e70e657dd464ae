/*
 * Checks TenantMetricsProcessor directly: bound labels gain tenant=acme, and measurements are
 * divided by one million, so 3,000,000 becomes 3 and 2.5e6 becomes 2.5.
 */
package io.opentelemetry.sdk.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.opentelemetry.common.Labels;
import io.opentelemetry.context.Context;
import io.opentelemetry.metrics.Instrument;
import org.junit.jupiter.api.Test;

class MetricsProcessorTest {

  @Test
  void processorEnrichesLabelsAndScalesMeasurements() {
    MetricsProcessor processor = new TenantMetricsProcessor();
    // An empty anonymous Instrument is enough here, because the processor never reads the
    // instrument.
    Instrument instrument = new Instrument() {};
    Labels labels = processor.onLabelsBound(Context.root(), instrument, Labels.of("route", "/a"));
    assertEquals(Labels.of("route", "/a", "tenant", "acme"), labels);
    assertEquals(3L, processor.onLongMeasurement(Context.root(), instrument, labels, 3_000_000L));
    assertEquals(2.5, processor.onDoubleMeasurement(Context.root(), instrument, labels, 2.5e6));
  }
}

/*
 * Builds a metrics v1 Metric with int64, double, histogram and summary data point lists,
 * serializes it to bytes and parses it back. It then checks equality, equal hash codes, and single
 * values read through both the message getters and the OrBuilder views. The final check rebuilds
 * the parsed message from its builder and expects an equal message.
 */
package io.opentelemetry.proto.metrics.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.opentelemetry.proto.common.v1.StringKeyValue;
import org.junit.jupiter.api.Test;

class MetricV1RoundTripTest {

  @Test
  void metricWithEachDataPointListRoundTrips() throws Exception {
    StringKeyValue route = StringKeyValue.newBuilder().setKey("route").setValue("/a").build();
    // The second int64 point has no labels, so the list mixes labeled and unlabeled points;
    // reading value 8 at index 1 below shows that order is kept.
    Metric metric = Metric.newBuilder()
        .setMetricDescriptor(MetricDescriptor.newBuilder().setName("latency").setUnit("ms"))
        .addInt64DataPoints(Int64DataPoint.newBuilder().addLabels(route).setValue(7))
        .addInt64DataPoints(Int64DataPoint.newBuilder().setValue(8))
        .addDoubleDataPoints(DoubleDataPoint.newBuilder().addLabels(route).setValue(2.5))
        .addHistogramDataPoints(HistogramDataPoint.newBuilder().setCount(3).setSum(12.0))
        .addSummaryDataPoints(SummaryDataPoint.newBuilder()
            .addLabels(route)
            .setStartTimeUnixNano(1_000L)
            .setTimeUnixNano(2_000L)
            .setCount(3)
            .setSum(12.0)
            .addPercentileValues(SummaryDataPoint.ValueAtPercentile.newBuilder()
                .setPercentile(50.0).setValue(4.0))
            .addPercentileValues(SummaryDataPoint.ValueAtPercentile.newBuilder()
                .setPercentile(99.0).setValue(8.0)))
        .build();

    Metric parsed = Metric.parseFrom(metric.toByteArray());
    assertEquals(metric, parsed);
    // Equal messages must also hash equally, which keeps parsed metrics usable as keys in
    // hash-based collections.
    assertEquals(metric.hashCode(), parsed.hashCode());
    assertEquals(2, parsed.getInt64DataPointsCount());
    assertEquals(8L, parsed.getInt64DataPoints(1).getValue());
    assertEquals(2.5, parsed.getDoubleDataPoints(0).getValue());
    assertEquals(3L, parsed.getHistogramDataPoints(0).getCount());

    SummaryDataPointOrBuilder summary = parsed.getSummaryDataPointsOrBuilder(0);
    assertEquals("/a", summary.getLabels(0).getValue());
    assertEquals(1_000L, summary.getStartTimeUnixNano());
    assertEquals(2_000L, summary.getTimeUnixNano());
    assertEquals(3L, summary.getCount());
    assertEquals(12.0, summary.getSum());
    assertEquals(2, summary.getPercentileValuesCount());
    // Index 1 is the 99th-percentile entry, added second, so it must read 8.0.
    assertEquals(8.0, summary.getPercentileValuesOrBuilder(1).getValue());
    assertEquals(metric, parsed.toBuilder().build());
  }
}

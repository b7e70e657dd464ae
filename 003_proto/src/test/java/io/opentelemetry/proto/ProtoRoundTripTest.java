/*
 * Exercises the generated OpenTelemetry protobuf classes for metrics and traces. It builds a
 * Metric with each kind of point and a Span with attributes, events, links and status, serializes
 * each to bytes, parses the bytes back and compares the result with the original. It also prints
 * each message in protobuf text format, checks that key field names appear, and parses the
 * metric's text back. A last test feeds truncated bytes to the parser and expects it to fail.
 */
package io.opentelemetry.proto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.DoubleValue;
import com.google.protobuf.Int64Value;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.TextFormat;
import com.google.protobuf.Timestamp;
import com.google.protobuf.UInt32Value;
import io.opentelemetry.proto.metrics.v1.HistogramValue;
import io.opentelemetry.proto.metrics.v1.LabelValue;
import io.opentelemetry.proto.metrics.v1.Metric;
import io.opentelemetry.proto.metrics.v1.MetricDescriptor;
import io.opentelemetry.proto.metrics.v1.MetricsProto;
import io.opentelemetry.proto.metrics.v1.Point;
import io.opentelemetry.proto.metrics.v1.PointOrBuilder;
import io.opentelemetry.proto.metrics.v1.SummaryValue;
import io.opentelemetry.proto.metrics.v1.TimeSeries;
import io.opentelemetry.proto.metrics.v1.TimeSeriesOrBuilder;
import io.opentelemetry.proto.resource.v1.Resource;
import io.opentelemetry.proto.trace.v1.AttributeValue;
import io.opentelemetry.proto.trace.v1.Span;
import io.opentelemetry.proto.trace.v1.Status;
import io.opentelemetry.proto.trace.v1.TraceProto;
import org.junit.jupiter.api.Test;

class ProtoRoundTripTest {

  /**
   * T1 and T2 are sixty seconds apart. They serve as start and end times, or as exemplar and point
   * times.
   */
  private static final Timestamp T1 = Timestamp.newBuilder().setSeconds(1_600_000_000L).build();
  private static final Timestamp T2 = Timestamp.newBuilder().setSeconds(1_600_000_060L).build();

  @Test
  void metricWithEveryPointKindRoundTrips() throws Exception {
    // The first series holds an int64 point and a double point, the second a histogram point and a
    // summary point, so all four cases of the point value's oneof are serialized.
    Metric metric = Metric.newBuilder()
        .setMetricDescriptor(MetricDescriptor.newBuilder().setName("latency").setUnit("ms")
            .setType(MetricDescriptor.Type.SUMMARY).addLabelKeys("route"))
        .addTimeseries(TimeSeries.newBuilder()
            .addLabelValues(LabelValue.newBuilder().setValue("/a").setHasValue(true))
            .addPoints(Point.newBuilder().setStartTimestamp(T1).setTimestamp(T2).setInt64Value(7))
            .addPoints(Point.newBuilder().setTimestamp(T2).setDoubleValue(2.5)))
        .addTimeseries(TimeSeries.newBuilder()
            .addPoints(Point.newBuilder().setTimestamp(T2).setHistogramValue(HistogramValue.newBuilder()
                .setCount(3).setSum(12.0)
                .setBucketOptions(HistogramValue.BucketOptions.newBuilder().setExplicit(
                    HistogramValue.BucketOptions.Explicit.newBuilder().addBounds(5.0)))
                .addBuckets(HistogramValue.Bucket.newBuilder().setCount(1).setExemplar(
                    HistogramValue.Bucket.Exemplar.newBuilder().setValue(4.0).setTimestamp(T1)
                        .putAttachments("trace", "abc")))
                .addBuckets(HistogramValue.Bucket.newBuilder().setCount(2))))
            .addPoints(Point.newBuilder().setTimestamp(T2).setSummaryValue(SummaryValue.newBuilder()
                .setCount(Int64Value.of(3)).setSum(DoubleValue.of(12.0))
                .setSnapshot(SummaryValue.Snapshot.newBuilder().setCount(Int64Value.of(3))
                    .addPercentileValues(SummaryValue.Snapshot.ValueAtPercentile.newBuilder()
                        .setPercentile(99.0).setValue(8.0))))))
        .setResource(Resource.getDefaultInstance())
        .build();

    // Equality after parsing shows that every field set above survived the binary encoding, down
    // to the exemplar's attachments and the wrapper-typed counts.
    Metric parsed = Metric.parseFrom(metric.toByteArray());
    assertEquals(metric, parsed);
    TimeSeriesOrBuilder series = parsed.getTimeseries(0);
    PointOrBuilder point = series.getPoints(0);
    // The value case tells which member of the oneof is set, since only one can be set at a time.
    assertEquals(Point.ValueCase.INT64_VALUE, point.getValueCase());
    assertEquals(7L, point.getInt64Value());
    // Only the first point was given a start timestamp, and hasStartTimestamp tells that this
    // message field was set rather than left at its default.
    assertTrue(point.hasStartTimestamp());
    assertEquals(Point.ValueCase.DOUBLE_VALUE, series.getPoints(1).getValueCase());
    assertEquals(Point.ValueCase.SUMMARY_VALUE, parsed.getTimeseries(1).getPoints(1).getValueCase());

    // The text format uses the proto field names in snake_case, so the loop searches for names
    // such as metric_descriptor rather than Java getter names.
    String text = TextFormat.printer().printToString(parsed);
    for (String field : new String[] {"metric_descriptor", "label_keys", "label_values", "has_value",
        "start_timestamp", "int64_value", "double_value", "bucket_options", "bounds", "exemplar",
        "attachments", "percentile_values", "resource"}) {
      assertTrue(text.contains(field), field);
    }
    // Parsing the printed text must give a message equal to the original, so the text form loses
    // nothing either.
    assertEquals(metric, TextFormat.parse(text, Metric.class));
    // The descriptor's name is the path of the .proto file the classes were generated from.
    assertEquals("opentelemetry/proto/metrics/v1/metrics.proto", MetricsProto.getDescriptor().getName());
  }

  @Test
  void spanWithAttributesEventsAndLinksRoundTrips() throws Exception {
    // The same attributes message is reused for the span, its timed event and its link.
    Span.Attributes attributes = Span.Attributes.newBuilder()
        .putAttributeMap("http.method", AttributeValue.newBuilder().setStringValue("GET").build())
        .putAttributeMap("retries", AttributeValue.newBuilder().setIntValue(2).build())
        .putAttributeMap("cached", AttributeValue.newBuilder().setBoolValue(true).build())
        .setDroppedAttributesCount(1)
        .build();
    // Trace and span ids are raw bytes; here they are 16 and 8 bytes made from ASCII text.
    Span span = Span.newBuilder()
        .setTraceId(ByteString.copyFromUtf8("0123456789abcdef"))
        .setSpanId(ByteString.copyFromUtf8("01234567"))
        .setTracestate(Span.Tracestate.newBuilder().addEntries(
            Span.Tracestate.Entry.newBuilder().setKey("vendor").setValue("v1")))
        .setName("GET /orders")
        .setKind(Span.SpanKind.SERVER)
        .setStartTime(T1)
        .setEndTime(T2)
        .setAttributes(attributes)
        .setTimeEvents(Span.TimedEvents.newBuilder()
            .addTimedEvent(Span.TimedEvent.newBuilder().setTime(T1).setEvent(
                Span.TimedEvent.Event.newBuilder().setName("retry").setAttributes(attributes)))
            .setDroppedTimedEventsCount(3))
        .setLinks(Span.Links.newBuilder()
            .addLink(Span.Link.newBuilder().setTraceId(ByteString.copyFromUtf8("fedcba9876543210"))
                .setSpanId(ByteString.copyFromUtf8("76543210")).setAttributes(attributes)))
        .setStatus(Status.newBuilder().setCode(5).setMessage("not found"))
        .setChildSpanCount(UInt32Value.of(2))
        .build();

    Span parsed = Span.parseFrom(span.toByteArray());
    assertEquals(span, parsed);
    assertEquals("retry", parsed.getTimeEvents().getTimedEvent(0).getEvent().getName());
    // The map getter throws on a missing key; "retries" was put with setIntValue(2) and reads back
    // as the long 2.
    assertEquals(2L, parsed.getAttributes().getAttributeMapOrThrow("retries").getIntValue());
    String text = TextFormat.printer().printToString(parsed);
    // bool_value appears only through the "cached" attribute, so finding it shows that map entries
    // are printed.
    for (String field : new String[] {"tracestate", "time_events", "timed_event",
        "dropped_timed_events_count", "links", "status", "child_span_count", "bool_value"}) {
      assertTrue(text.contains(field), field);
    }
    assertEquals("opentelemetry/proto/trace/v1/trace.proto", TraceProto.getDescriptor().getName());
  }

  @Test
  void malformedBytesAreRefused() {
    // A length-delimited field 1 that claims more bytes than follow.
    byte[] truncated = {0x0a, 0x10, 0x01};
    // Here 0x10 claims 16 bytes but only one follows, so the parser must throw rather than return
    // a partial message.
    assertThrows(InvalidProtocolBufferException.class, () -> Metric.parseFrom(truncated));
  }
}

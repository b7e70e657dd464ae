/*
 * Tests SpanDataBuilder, a SpanData value made through a fluent Builder. full() returns a builder
 * with every property that build() requires, as the second test's missing-property message lists
 * them, and each test builds from it. The first test reads values back, makes a changed copy with
 * toBuilder, and checks value equality and hash codes. The second test checks the message that
 * names unset properties and checks that a null setter argument is refused.
 */
package io.opentelemetry.sdk.extensions.incubator.trace.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.opentelemetry.common.AttributeKey;
import io.opentelemetry.common.Attributes;
import io.opentelemetry.sdk.common.InstrumentationLibraryInfo;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.trace.data.ImmutableEvent;
import io.opentelemetry.sdk.trace.data.ImmutableStatus;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.trace.Span;
import io.opentelemetry.trace.TraceState;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class SpanDataBuilderTest {

  private static SpanDataBuilder.Builder full() {
    List<SpanData.Event> events =
        Collections.singletonList(ImmutableEvent.create(5L, "retry", Attributes.empty()));
    return SpanDataBuilder.newBuilder()
        .setTraceId("00000000000000000000000000000001")
        .setSpanId("0000000000000002")
        .setSampled(true)
        .setTraceState(TraceState.builder().set("vendor", "v1").build())
        .setParentSpanId("0000000000000003")
        .setResource(Resource.create(Attributes.of(AttributeKey.stringKey("host"), "h1")))
        .setInstrumentationLibraryInfo(InstrumentationLibraryInfo.create("lib", "1.0"))
        .setName("GET /orders")
        .setKind(Span.Kind.SERVER)
        .setStartEpochNanos(100L)
        .setAttributes(Attributes.of(AttributeKey.longKey("http.status"), 200L))
        .setEvents(events)
        .setLinks(Collections.emptyList())
        .setStatus(ImmutableStatus.OK)
        .setEndEpochNanos(4294967301L)
        .setHasRemoteParent(false)
        .setHasEnded(true)
        .setTotalRecordedEvents(1)
        .setTotalRecordedLinks(0)
        .setTotalAttributeCount(1);
  }

  @Test
  void buildsReadsCopiesAndCompares() {
    SpanData span = full().build();
    assertEquals("GET /orders", span.getName());
    assertEquals(Span.Kind.SERVER, span.getKind());
    // 4294967301 is above the int range, so this assertion would fail if the end time passed
    // through an int anywhere.
    assertEquals(4294967301L, span.getEndEpochNanos());
    assertEquals("retry", span.getEvents().get(0).getName());
    assertEquals("v1", span.getTraceState().get("vendor"));

    // The cast is needed because toBuilder is reached through SpanDataBuilder and not through the
    // SpanData interface; every other property, such as the span id, is carried over unchanged.
    SpanDataBuilder renamed = ((SpanDataBuilder) span).toBuilder().setName("GET /items").build();
    assertEquals("GET /items", renamed.getName());
    assertEquals(span.getSpanId(), renamed.getSpanId());
    // A different name alone is enough to make the two spans unequal.
    assertNotEquals(span, renamed);

    SpanData again = full().build();
    assertEquals(span, again);
    assertEquals(span.hashCode(), again.hashCode());
    assertNotEquals(span, full().setTotalAttributeCount(2).build());
  }

  @Test
  void unsetPropertiesAreNamedAndNullIsRefused() {
    // Only traceId, spanId, sampled and hasEnded are set, so the message must name the other
    // fifteen properties, in the order asserted below.
    IllegalStateException e = assertThrows(IllegalStateException.class,
        () -> SpanDataBuilder.newBuilder().setTraceId("1").setSpanId("2").setSampled(false)
            .setHasEnded(true).build());
    assertEquals("Missing required properties: traceState parentSpanId resource"
        + " instrumentationLibraryInfo name kind startEpochNanos attributes events links status"
        + " endEpochNanos hasRemoteParent totalRecordedEvents totalRecordedLinks"
        + " totalAttributeCount", e.getMessage());
    // The setter refuses null at once, before build() is ever reached.
    assertThrows(NullPointerException.class, () -> full().setName(null));
  }
}

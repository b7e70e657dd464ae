package io.opentelemetry.sdk.extensions.incubator.trace.data;

import io.opentelemetry.common.ReadableAttributes;
import io.opentelemetry.sdk.common.InstrumentationLibraryInfo;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.trace.Span;
import io.opentelemetry.trace.TraceState;

import java.util.List;

/**
 * An immutable {@link SpanData} built property by property. Every property must be set before
 * {@link Builder#build()}; {@link #toBuilder()} copies a value to change some of them.
 */
public abstract class SpanDataBuilder implements SpanData {

  SpanDataBuilder() {
  }

  /** Returns a builder with no property set. */
  public static Builder newBuilder() {
    return new AutoValue_SpanDataBuilder.Builder();
  }

  /** Returns a builder holding this value's properties. */
  public Builder toBuilder() {
    return autoToBuilder();
  }

  abstract Builder autoToBuilder();

  /** Sets the properties of a {@link SpanDataBuilder}. */
  public abstract static class Builder {

    Builder() {
    }

    public abstract Builder setTraceId(String traceId);

    public abstract Builder setSpanId(String spanId);

    public abstract Builder setSampled(boolean sampled);

    public abstract Builder setTraceState(TraceState traceState);

    public abstract Builder setParentSpanId(String parentSpanId);

    public abstract Builder setResource(Resource resource);

    public abstract Builder setInstrumentationLibraryInfo(InstrumentationLibraryInfo instrumentationLibraryInfo);

    public abstract Builder setName(String name);

    public abstract Builder setKind(Span.Kind kind);

    public abstract Builder setStartEpochNanos(long startEpochNanos);

    public abstract Builder setAttributes(ReadableAttributes attributes);

    public abstract Builder setEvents(List<SpanData.Event> events);

    public abstract Builder setLinks(List<SpanData.Link> links);

    public abstract Builder setStatus(SpanData.Status status);

    public abstract Builder setEndEpochNanos(long endEpochNanos);

    public abstract Builder setHasRemoteParent(boolean hasRemoteParent);

    public abstract Builder setHasEnded(boolean hasEnded);

    public abstract Builder setTotalRecordedEvents(int totalRecordedEvents);

    public abstract Builder setTotalRecordedLinks(int totalRecordedLinks);

    public abstract Builder setTotalAttributeCount(int totalAttributeCount);
    abstract SpanDataBuilder autoBuild();

    /** Builds the value; fails while any property is unset. */
    public SpanDataBuilder build() {
      return autoBuild();
    }
  }
}

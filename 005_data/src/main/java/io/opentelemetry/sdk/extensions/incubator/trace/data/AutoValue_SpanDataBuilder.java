/*
 * Holds one immutable record of finished-span data, twenty properties ranging from trace and span
 * ids to timestamps, status and recorded counts, and supplies the mutable Builder that assembles
 * it. A Builder starts empty or as a copy of an existing record through autoToBuilder. Its setters
 * fill boxed fields and refuse null references. autoBuild then checks that every property was set
 * before calling the private constructor. Value semantics come from equals and hashCode, which
 * compare and mix all twenty properties in the same order, read through the SpanDataBuilder
 * getters.
 */
package io.opentelemetry.sdk.extensions.incubator.trace.data;

import io.opentelemetry.common.ReadableAttributes;
import io.opentelemetry.sdk.common.InstrumentationLibraryInfo;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.trace.Span;
import io.opentelemetry.trace.TraceState;

import java.util.List;

/**
 * Concrete SpanDataBuilder whose state is fixed at construction; the only creation path shown is
 * Builder.autoBuild.
 */
final class AutoValue_SpanDataBuilder extends SpanDataBuilder {

  /**
   * Every reference field is non-null whenever the instance came from autoBuild, because setters
   * reject null and autoBuild rejects unset properties; equals and hashCode dereference these
   * fields without null checks and depend on that.
   */
  private final String traceId;

  private final String spanId;

  private final boolean sampled;

  private final TraceState traceState;

  private final String parentSpanId;

  private final Resource resource;

  private final InstrumentationLibraryInfo instrumentationLibraryInfo;

  private final String name;

  private final Span.Kind kind;

  /**
   * Primitive here, unlike the Builder's boxed Long, so an instance cannot express "unset"; a
   * value of 0 means 0 was explicitly set.
   */
  private final long startEpochNanos;

  private final ReadableAttributes attributes;

  /**
   * Holds the same list reference passed to the Builder, with no copy made, so later changes to
   * that list show through getEvents, equals and hashCode.
   */
  private final List<SpanData.Event> events;

  private final List<SpanData.Link> links;

  private final SpanData.Status status;

  private final long endEpochNanos;

  private final boolean hasRemoteParent;

  private final boolean hasEnded;

  /**
   * Kept separately from the events and links lists; nothing here checks these counts against the
   * list sizes, so they can legitimately differ.
   */
  private final int totalRecordedEvents;

  private final int totalRecordedLinks;

  private final int totalAttributeCount;

  /**
   * Assigns without validation because its single caller, autoBuild, has already verified that all
   * properties are present and non-null.
   */
  private AutoValue_SpanDataBuilder(
      String traceId,
      String spanId,
      boolean sampled,
      TraceState traceState,
      String parentSpanId,
      Resource resource,
      InstrumentationLibraryInfo instrumentationLibraryInfo,
      String name,
      Span.Kind kind,
      long startEpochNanos,
      ReadableAttributes attributes,
      List<SpanData.Event> events,
      List<SpanData.Link> links,
      SpanData.Status status,
      long endEpochNanos,
      boolean hasRemoteParent,
      boolean hasEnded,
      int totalRecordedEvents,
      int totalRecordedLinks,
      int totalAttributeCount) {
    this.traceId = traceId;
    this.spanId = spanId;
    this.sampled = sampled;
    this.traceState = traceState;
    this.parentSpanId = parentSpanId;
    this.resource = resource;
    this.instrumentationLibraryInfo = instrumentationLibraryInfo;
    this.name = name;
    this.kind = kind;
    this.startEpochNanos = startEpochNanos;
    this.attributes = attributes;
    this.events = events;
    this.links = links;
    this.status = status;
    this.endEpochNanos = endEpochNanos;
    this.hasRemoteParent = hasRemoteParent;
    this.hasEnded = hasEnded;
    this.totalRecordedEvents = totalRecordedEvents;
    this.totalRecordedLinks = totalRecordedLinks;
    this.totalAttributeCount = totalAttributeCount;
  }

  /**
   * Each getter returns its field exactly as stored, without copying or wrapping.
   */
  @Override
  public String getTraceId() {
    return traceId;
  }

  @Override
  public String getSpanId() {
    return spanId;
  }

  @Override
  public boolean isSampled() {
    return sampled;
  }

  @Override
  public TraceState getTraceState() {
    return traceState;
  }

  @Override
  public String getParentSpanId() {
    return parentSpanId;
  }

  @Override
  public Resource getResource() {
    return resource;
  }

  @Override
  public InstrumentationLibraryInfo getInstrumentationLibraryInfo() {
    return instrumentationLibraryInfo;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Span.Kind getKind() {
    return kind;
  }

  @Override
  public long getStartEpochNanos() {
    return startEpochNanos;
  }

  @Override
  public ReadableAttributes getAttributes() {
    return attributes;
  }

  @Override
  public List<SpanData.Event> getEvents() {
    return events;
  }

  @Override
  public List<SpanData.Link> getLinks() {
    return links;
  }

  @Override
  public SpanData.Status getStatus() {
    return status;
  }

  @Override
  public long getEndEpochNanos() {
    return endEpochNanos;
  }

  @Override
  public boolean getHasRemoteParent() {
    return hasRemoteParent;
  }

  @Override
  public boolean getHasEnded() {
    return hasEnded;
  }

  @Override
  public int getTotalRecordedEvents() {
    return totalRecordedEvents;
  }

  @Override
  public int getTotalRecordedLinks() {
    return totalRecordedLinks;
  }

  @Override
  public int getTotalAttributeCount() {
    return totalAttributeCount;
  }

  /**
   * Prints all twenty properties in declaration order as name=value pairs inside
   * "SpanDataBuilder{...}", relying on each value's own toString.
   */
  @Override
  public String toString() {
    return "SpanDataBuilder{"
        + "traceId=" + traceId + ", "
        + "spanId=" + spanId + ", "
        + "sampled=" + sampled + ", "
        + "traceState=" + traceState + ", "
        + "parentSpanId=" + parentSpanId + ", "
        + "resource=" + resource + ", "
        + "instrumentationLibraryInfo=" + instrumentationLibraryInfo + ", "
        + "name=" + name + ", "
        + "kind=" + kind + ", "
        + "startEpochNanos=" + startEpochNanos + ", "
        + "attributes=" + attributes + ", "
        + "events=" + events + ", "
        + "links=" + links + ", "
        + "status=" + status + ", "
        + "endEpochNanos=" + endEpochNanos + ", "
        + "hasRemoteParent=" + hasRemoteParent + ", "
        + "hasEnded=" + hasEnded + ", "
        + "totalRecordedEvents=" + totalRecordedEvents + ", "
        + "totalRecordedLinks=" + totalRecordedLinks + ", "
        + "totalAttributeCount=" + totalAttributeCount
        + "}";
  }

  /**
   * Equality is by value over all twenty properties rather than by identity.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any SpanDataBuilder, not only this class, and reads the other side through its
    // getters, so a different implementation holding equal values compares equal.
    if (o instanceof SpanDataBuilder) {
      SpanDataBuilder that = (SpanDataBuilder) o;
      // Reference properties use equals and primitives use ==, so the lists compare element by
      // element in order under List.equals.
      return this.traceId.equals(that.getTraceId())
          && this.spanId.equals(that.getSpanId())
          && this.sampled == that.isSampled()
          && this.traceState.equals(that.getTraceState())
          && this.parentSpanId.equals(that.getParentSpanId())
          && this.resource.equals(that.getResource())
          && this.instrumentationLibraryInfo.equals(that.getInstrumentationLibraryInfo())
          && this.name.equals(that.getName())
          && this.kind.equals(that.getKind())
          && this.startEpochNanos == that.getStartEpochNanos()
          && this.attributes.equals(that.getAttributes())
          && this.events.equals(that.getEvents())
          && this.links.equals(that.getLinks())
          && this.status.equals(that.getStatus())
          && this.endEpochNanos == that.getEndEpochNanos()
          && this.hasRemoteParent == that.getHasRemoteParent()
          && this.hasEnded == that.getHasEnded()
          && this.totalRecordedEvents == that.getTotalRecordedEvents()
          && this.totalRecordedLinks == that.getTotalRecordedLinks()
          && this.totalAttributeCount == that.getTotalAttributeCount();
    }
    return false;
  }

  /**
   * Uses the same property order as equals, so two records equal under equals always give the same
   * hash.
   */
  @Override
  public int hashCode() {
    // Starting from 1 and multiplying by 1000003 before each property mixes in position as well as
    // value; after the first step h$ is 1000003, which is then XORed with traceId.hashCode().
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= traceId.hashCode();
    h$ *= 1000003;
    h$ ^= spanId.hashCode();
    h$ *= 1000003;
    // 1231 for true and 1237 for false are the values Boolean.hashCode returns.
    h$ ^= sampled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= traceState.hashCode();
    h$ *= 1000003;
    h$ ^= parentSpanId.hashCode();
    h$ *= 1000003;
    h$ ^= resource.hashCode();
    h$ *= 1000003;
    h$ ^= instrumentationLibraryInfo.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= kind.hashCode();
    h$ *= 1000003;
    // Folds the high 32 bits onto the low 32 bits, the way Long.hashCode does; for example
    // 0x1_00000005 becomes 1 ^ 0x1_00000005, which truncates to 4.
    h$ ^= (int) ((startEpochNanos >>> 32) ^ startEpochNanos);
    h$ *= 1000003;
    h$ ^= attributes.hashCode();
    h$ *= 1000003;
    h$ ^= events.hashCode();
    h$ *= 1000003;
    h$ ^= links.hashCode();
    h$ *= 1000003;
    h$ ^= status.hashCode();
    h$ *= 1000003;
    h$ ^= (int) ((endEpochNanos >>> 32) ^ endEpochNanos);
    h$ *= 1000003;
    h$ ^= hasRemoteParent ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= hasEnded ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= totalRecordedEvents;
    h$ *= 1000003;
    h$ ^= totalRecordedLinks;
    h$ *= 1000003;
    h$ ^= totalAttributeCount;
    return h$;
  }

  /**
   * Returns a new Builder preloaded with every property of this record, so changes made through it
   * leave this instance untouched.
   */
  @Override
  SpanDataBuilder.Builder autoToBuilder() {
    return new AutoValue_SpanDataBuilder.Builder(this);
  }

  /**
   * Mutable and not synchronized; each setter returns this so calls can be chained before
   * autoBuild.
   */
  static final class Builder extends SpanDataBuilder.Builder {
    /**
     * Boxed field types let null mean "never set", which is what autoBuild checks for the
     * primitive properties too.
     */
    private String traceId;
    private String spanId;
    private Boolean sampled;
    private TraceState traceState;
    private String parentSpanId;
    private Resource resource;
    private InstrumentationLibraryInfo instrumentationLibraryInfo;
    private String name;
    private Span.Kind kind;
    private Long startEpochNanos;
    private ReadableAttributes attributes;
    private List<SpanData.Event> events;
    private List<SpanData.Link> links;
    private SpanData.Status status;
    private Long endEpochNanos;
    private Boolean hasRemoteParent;
    private Boolean hasEnded;
    private Integer totalRecordedEvents;
    private Integer totalRecordedLinks;
    private Integer totalAttributeCount;
    /**
     * Leaves every field null, so each of the twenty properties must be set before autoBuild will
     * succeed.
     */
    Builder() {
    }
    /**
     * Copies all twenty properties from source, so a Builder produced this way passes autoBuild
     * immediately unless a setter throws.
     */
    private Builder(SpanDataBuilder source) {
      this.traceId = source.getTraceId();
      this.spanId = source.getSpanId();
      // Primitive getter results are boxed here, which is how the copy marks them as set.
      this.sampled = source.isSampled();
      this.traceState = source.getTraceState();
      this.parentSpanId = source.getParentSpanId();
      this.resource = source.getResource();
      this.instrumentationLibraryInfo = source.getInstrumentationLibraryInfo();
      this.name = source.getName();
      this.kind = source.getKind();
      this.startEpochNanos = source.getStartEpochNanos();
      this.attributes = source.getAttributes();
      this.events = source.getEvents();
      this.links = source.getLinks();
      this.status = source.getStatus();
      this.endEpochNanos = source.getEndEpochNanos();
      this.hasRemoteParent = source.getHasRemoteParent();
      this.hasEnded = source.getHasEnded();
      this.totalRecordedEvents = source.getTotalRecordedEvents();
      this.totalRecordedLinks = source.getTotalRecordedLinks();
      this.totalAttributeCount = source.getTotalAttributeCount();
    }
    /**
     * Each reference setter throws NullPointerException naming the property, such as "Null
     * traceId", and leaves the field unchanged; a null therefore fails at the call site instead of
     * later in autoBuild.
     */
    @Override
    public SpanDataBuilder.Builder setTraceId(String traceId) {
      if (traceId == null) {
        throw new NullPointerException("Null traceId");
      }
      this.traceId = traceId;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setSpanId(String spanId) {
      if (spanId == null) {
        throw new NullPointerException("Null spanId");
      }
      this.spanId = spanId;
      return this;
    }
    /**
     * Primitive setters perform no null check because a primitive argument cannot be null.
     */
    @Override
    public SpanDataBuilder.Builder setSampled(boolean sampled) {
      this.sampled = sampled;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setTraceState(TraceState traceState) {
      if (traceState == null) {
        throw new NullPointerException("Null traceState");
      }
      this.traceState = traceState;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setParentSpanId(String parentSpanId) {
      if (parentSpanId == null) {
        throw new NullPointerException("Null parentSpanId");
      }
      this.parentSpanId = parentSpanId;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setResource(Resource resource) {
      if (resource == null) {
        throw new NullPointerException("Null resource");
      }
      this.resource = resource;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setInstrumentationLibraryInfo(InstrumentationLibraryInfo instrumentationLibraryInfo) {
      if (instrumentationLibraryInfo == null) {
        throw new NullPointerException("Null instrumentationLibraryInfo");
      }
      this.instrumentationLibraryInfo = instrumentationLibraryInfo;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setName(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setKind(Span.Kind kind) {
      if (kind == null) {
        throw new NullPointerException("Null kind");
      }
      this.kind = kind;
      return this;
    }
    /**
     * Takes any long, negative values included; no ordering against endEpochNanos is checked in
     * this class.
     */
    @Override
    public SpanDataBuilder.Builder setStartEpochNanos(long startEpochNanos) {
      this.startEpochNanos = startEpochNanos;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setAttributes(ReadableAttributes attributes) {
      if (attributes == null) {
        throw new NullPointerException("Null attributes");
      }
      this.attributes = attributes;
      return this;
    }
    /**
     * Stores the caller's list reference as is; an empty list is accepted and counts as set.
     */
    @Override
    public SpanDataBuilder.Builder setEvents(List<SpanData.Event> events) {
      if (events == null) {
        throw new NullPointerException("Null events");
      }
      this.events = events;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setLinks(List<SpanData.Link> links) {
      if (links == null) {
        throw new NullPointerException("Null links");
      }
      this.links = links;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setStatus(SpanData.Status status) {
      if (status == null) {
        throw new NullPointerException("Null status");
      }
      this.status = status;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setEndEpochNanos(long endEpochNanos) {
      this.endEpochNanos = endEpochNanos;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setHasRemoteParent(boolean hasRemoteParent) {
      this.hasRemoteParent = hasRemoteParent;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setHasEnded(boolean hasEnded) {
      this.hasEnded = hasEnded;
      return this;
    }
    /**
     * Any int is accepted, including negatives, and it is not compared with the events list.
     */
    @Override
    public SpanDataBuilder.Builder setTotalRecordedEvents(int totalRecordedEvents) {
      this.totalRecordedEvents = totalRecordedEvents;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setTotalRecordedLinks(int totalRecordedLinks) {
      this.totalRecordedLinks = totalRecordedLinks;
      return this;
    }
    @Override
    public SpanDataBuilder.Builder setTotalAttributeCount(int totalAttributeCount) {
      this.totalAttributeCount = totalAttributeCount;
      return this;
    }
    /**
     * Validates that all twenty properties were set and then creates the immutable record; the
     * Builder stays usable and can build again.
     */
    @Override
    SpanDataBuilder autoBuild() {
      // Collects the names of all unset properties so a single exception can report every gap, not
      // just the first one found.
      String missing = "";
      if (this.traceId == null) {
        missing += " traceId";
      }
      if (this.spanId == null) {
        missing += " spanId";
      }
      if (this.sampled == null) {
        missing += " sampled";
      }
      if (this.traceState == null) {
        missing += " traceState";
      }
      if (this.parentSpanId == null) {
        missing += " parentSpanId";
      }
      if (this.resource == null) {
        missing += " resource";
      }
      if (this.instrumentationLibraryInfo == null) {
        missing += " instrumentationLibraryInfo";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.kind == null) {
        missing += " kind";
      }
      if (this.startEpochNanos == null) {
        missing += " startEpochNanos";
      }
      if (this.attributes == null) {
        missing += " attributes";
      }
      if (this.events == null) {
        missing += " events";
      }
      if (this.links == null) {
        missing += " links";
      }
      if (this.status == null) {
        missing += " status";
      }
      if (this.endEpochNanos == null) {
        missing += " endEpochNanos";
      }
      if (this.hasRemoteParent == null) {
        missing += " hasRemoteParent";
      }
      if (this.hasEnded == null) {
        missing += " hasEnded";
      }
      if (this.totalRecordedEvents == null) {
        missing += " totalRecordedEvents";
      }
      if (this.totalRecordedLinks == null) {
        missing += " totalRecordedLinks";
      }
      if (this.totalAttributeCount == null) {
        missing += " totalAttributeCount";
      }
      // For example, with only name and kind unset the message reads "Missing required properties:
      // name kind", because each name is appended after a space.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Boxed values are unboxed into the constructor's primitive parameters; this cannot throw
      // because each one was checked for null above.
      return new AutoValue_SpanDataBuilder(
          this.traceId,
          this.spanId,
          this.sampled,
          this.traceState,
          this.parentSpanId,
          this.resource,
          this.instrumentationLibraryInfo,
          this.name,
          this.kind,
          this.startEpochNanos,
          this.attributes,
          this.events,
          this.links,
          this.status,
          this.endEpochNanos,
          this.hasRemoteParent,
          this.hasEnded,
          this.totalRecordedEvents,
          this.totalRecordedLinks,
          this.totalAttributeCount);
    }
  }

}

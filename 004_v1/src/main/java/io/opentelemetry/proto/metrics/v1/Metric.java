/*
 * Holds one read-only metric message: an optional descriptor plus four repeated lists of data
 * points (int64, double, histogram and summary). It converts that message to and from the protobuf
 * wire format. Bytes come in through the static parseFrom methods or PARSER, which run the private
 * stream constructor. That constructor reads tags until the input ends, collects each list in a
 * private ArrayList and then wraps it as unmodifiable. To change a message, callers copy it into
 * the nested Builder, edit it there, and call build or buildPartial, which hands the builder's
 * current values to a new message. writeTo and getSerializedSize emit fields in field-number order
 * followed by unknown fields, and the size and hash are cached on the instance once computed.
 */
package io.opentelemetry.proto.metrics.v1;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.List;

/**
 * Protobuf type {@code opentelemetry.proto.metrics.v1.Metric}
 */
public final class Metric extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:opentelemetry.proto.metrics.v1.Metric)
    MetricOrBuilder {

  private static final long serialVersionUID = 0L;

  // Use Metric.newBuilder() to construct.
  private Metric(GeneratedMessageV3.Builder<?> builder) {
    // Used only by Builder.buildPartial, which fills in every field of the new message right after
    // this call. The builder is passed to the superclass so it can carry over builder-level state
    // such as unknown fields.
    super(builder);
  }

  /**
   * Sets all four repeated fields to the shared immutable empty list so getters, writeTo and
   * equals never see null. The descriptor stays null, which reads as unset. This constructor
   * serves DEFAULT_INSTANCE and newInstance, and it is also the first step of the parsing
   * constructor.
   */
  private Metric() {
    int64DataPoints_ = java.util.Collections.emptyList();
    doubleDataPoints_ = java.util.Collections.emptyList();
    histogramDataPoints_ = java.util.Collections.emptyList();
    summaryDataPoints_ = java.util.Collections.emptyList();
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Returns a fresh empty message with the same content as DEFAULT_INSTANCE but a distinct
    // identity; the parameter only restricts who can call this override.
    return new Metric();
  }

  @Override
  public final UnknownFieldSet
      getUnknownFields() {
    // Returns the tags the parser did not recognise. They are kept so writeTo can emit them again,
    // which lets a parse-then-write round trip keep data this class has no field for.
    return this.unknownFields;
  }
  private Metric(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Calling this() first makes any list that never appears in the input stay the immutable empty
    // list instead of null.
    this();
    // The registry must be non-null even though no extension is read here; a null fails before any
    // byte is consumed.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Holds one bit per repeated field: 0x1 for int64, 0x2 for double, 0x4 for histogram and 0x8
    // for summary. A set bit means this constructor has already replaced the shared empty list
    // with its own ArrayList, which tells the finally block which lists to wrap.
    int mutable_bitField0_ = 0;
    // Unrecognised fields are collected here and attached to the message only in the finally
    // block, so even a message abandoned halfway through parsing carries the ones read so far.
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // Each tag packs the field number and wire type as (number << 3) | type. All five known
        // cases use type 2, length-delimited; for example, field 1 gives 8 + 2 = 10.
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of the input, which ends the loop normally.
          case 0:
            done = true;
            break;
          case 10: {
            // If field 1 appears more than once, the later copy is merged into the earlier one
            // instead of replacing it. The old value becomes a builder, the new one is merged on
            // top, and buildPartial keeps the result without an initialization check.
            MetricDescriptor.Builder subBuilder = null;
            if (metricDescriptor_ != null) {
              subBuilder = metricDescriptor_.toBuilder();
            }
            metricDescriptor_ = input.readMessage(MetricDescriptor.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(metricDescriptor_);
              metricDescriptor_ = subBuilder.buildPartial();
            }

            break;
          }
          case 18: {
            // The first int64 point allocates a private ArrayList (until then the field holds the
            // immutable empty list), and later points append to it. Tag 18 is field 2: (2 << 3) |
            // 2 = 16 + 2.
            if (!((mutable_bitField0_ & 0x00000001) != 0)) {
              int64DataPoints_ = new java.util.ArrayList<io.opentelemetry.proto.metrics.v1.Int64DataPoint>();
              mutable_bitField0_ |= 0x00000001;
            }
            int64DataPoints_.add(
                input.readMessage(Int64DataPoint.parser(), extensionRegistry));
            break;
          }
          case 26: {
            // Same allocate-once pattern for field 3, tag 26 = (3 << 3) | 2, tracked by bit 0x2.
            if (!((mutable_bitField0_ & 0x00000002) != 0)) {
              doubleDataPoints_ = new java.util.ArrayList<io.opentelemetry.proto.metrics.v1.DoubleDataPoint>();
              mutable_bitField0_ |= 0x00000002;
            }
            doubleDataPoints_.add(
                input.readMessage(DoubleDataPoint.parser(), extensionRegistry));
            break;
          }
          case 34: {
            // Field 4, tag 34 = 32 + 2, tracked by bit 0x4; each occurrence adds one histogram
            // point in input order.
            if (!((mutable_bitField0_ & 0x00000004) != 0)) {
              histogramDataPoints_ = new java.util.ArrayList<io.opentelemetry.proto.metrics.v1.HistogramDataPoint>();
              mutable_bitField0_ |= 0x00000004;
            }
            histogramDataPoints_.add(
                input.readMessage(HistogramDataPoint.parser(), extensionRegistry));
            break;
          }
          case 42: {
            // Field 5, tag 42 = 40 + 2, tracked by bit 0x8; each occurrence adds one summary point
            // in input order.
            if (!((mutable_bitField0_ & 0x00000008) != 0)) {
              summaryDataPoints_ = new java.util.ArrayList<io.opentelemetry.proto.metrics.v1.SummaryDataPoint>();
              mutable_bitField0_ |= 0x00000008;
            }
            summaryDataPoints_.add(
                input.readMessage(SummaryDataPoint.parser(), extensionRegistry));
            break;
          }
          default: {
            // Any other tag, including a known field number sent with an unexpected wire type,
            // goes to the unknown-field set. When parseUnknownField returns false, parsing stops
            // at that point as if the input had ended.
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching this half-built object lets callers such as Builder.mergeFrom recover what was
      // read before the error. The finally block still runs before the exception leaves, so the
      // attached object has its lists wrapped and its unknown fields set.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain I/O errors are wrapped so this constructor only throws
      // InvalidProtocolBufferException, which also carries the partial message.
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure. Only lists this constructor allocated need wrapping,
      // because untouched ones are already the immutable empty list; after this, the message's
      // lists cannot be changed through its getters.
      if (((mutable_bitField0_ & 0x00000001) != 0)) {
        int64DataPoints_ = java.util.Collections.unmodifiableList(int64DataPoints_);
      }
      if (((mutable_bitField0_ & 0x00000002) != 0)) {
        doubleDataPoints_ = java.util.Collections.unmodifiableList(doubleDataPoints_);
      }
      if (((mutable_bitField0_ & 0x00000004) != 0)) {
        histogramDataPoints_ = java.util.Collections.unmodifiableList(histogramDataPoints_);
      }
      if (((mutable_bitField0_ & 0x00000008) != 0)) {
        summaryDataPoints_ = java.util.Collections.unmodifiableList(summaryDataPoints_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    // The static schema descriptor is shared by every instance; hashCode also mixes it in as its
    // first step.
    return MetricsProto.internal_static_opentelemetry_proto_metrics_v1_Metric_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Links the reflective field accessors to Metric and Builder on first use; reflective getField
    // and setField calls on either class go through this table.
    return MetricsProto.internal_static_opentelemetry_proto_metrics_v1_Metric_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            Metric.class, Builder.class);
  }

  /**
   * This number matches parser case 10 and the first argument of writeMessage, and hashCode mixes
   * it in before the descriptor's own hash.
   */
  public static final int METRIC_DESCRIPTOR_FIELD_NUMBER = 1;
  /**
   * Null means unset. Readers get the default instance instead, so hasMetricDescriptor is needed
   * to tell unset apart from a descriptor that was sent with default values.
   */
  private MetricDescriptor metricDescriptor_;
  /**
   * <pre>
   * The descriptor of this metric.
   * </pre>
   *
   * <code>.opentelemetry.proto.metrics.v1.MetricDescriptor metric_descriptor = 1;</code>
   * @return Whether the metricDescriptor field is set.
   */
  @Override
  public boolean hasMetricDescriptor() {
    return metricDescriptor_ != null;
  }
  /**
   * <pre>
   * The descriptor of this metric.
   * </pre>
   *
   * <code>.opentelemetry.proto.metrics.v1.MetricDescriptor metric_descriptor = 1;</code>
   * @return The metricDescriptor.
   */
  @Override
  public MetricDescriptor getMetricDescriptor() {
    // Never returns null. An unset field reads as the shared default descriptor, so callers must
    // check hasMetricDescriptor to know whether the field was actually present.
    return metricDescriptor_ == null ? MetricDescriptor.getDefaultInstance() : metricDescriptor_;
  }
  /**
   * <pre>
   * The descriptor of this metric.
   * </pre>
   *
   * <code>.opentelemetry.proto.metrics.v1.MetricDescriptor metric_descriptor = 1;</code>
   */
  @Override
  public MetricDescriptorOrBuilder getMetricDescriptorOrBuilder() {
    // A built message has no nested builder, so the stored or default value itself serves as the
    // or-builder view.
    return getMetricDescriptor();
  }

  public static final int INT64_DATA_POINTS_FIELD_NUMBER = 2;
  /**
   * Holds the immutable empty list, a list wrapped by the parser, or the list handed over by
   * Builder.buildPartial. Nothing in this class modifies it after construction.
   */
  private List<Int64DataPoint> int64DataPoints_;
  /**
   * <pre>
   * The data points with int64 value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
   */
  @Override
  public List<Int64DataPoint> getInt64DataPointsList() {
    // Returns the stored list itself, not a copy; the lists the parser and buildPartial place here
    // are unmodifiable.
    return int64DataPoints_;
  }
  /**
   * <pre>
   * The data points with int64 value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
   */
  @Override
  public List<? extends Int64DataPointOrBuilder>
      getInt64DataPointsOrBuilderList() {
    return int64DataPoints_;
  }
  /**
   * <pre>
   * The data points with int64 value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
   */
  @Override
  public int getInt64DataPointsCount() {
    // An empty list gives 0 here, and hashCode uses that to skip the field entirely.
    return int64DataPoints_.size();
  }
  /**
   * <pre>
   * The data points with int64 value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
   */
  @Override
  public Int64DataPoint getInt64DataPoints(int index) {
    // The index must be in 0..count-1; any other value makes the list throw
    // IndexOutOfBoundsException.
    return int64DataPoints_.get(index);
  }
  /**
   * <pre>
   * The data points with int64 value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
   */
  @Override
  public Int64DataPointOrBuilder getInt64DataPointsOrBuilder(
      int index) {
    // Returns the same element as getInt64DataPoints, because a built message is its own
    // or-builder view.
    return int64DataPoints_.get(index);
  }

  public static final int DOUBLE_DATA_POINTS_FIELD_NUMBER = 3;
  /**
   * Same storage rules as int64DataPoints_: never null and not modified after construction.
   */
  private List<DoubleDataPoint> doubleDataPoints_;
  /**
   * <pre>
   * The data points with double value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
   */
  @Override
  public List<DoubleDataPoint> getDoubleDataPointsList() {
    return doubleDataPoints_;
  }
  /**
   * <pre>
   * The data points with double value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
   */
  @Override
  public List<? extends DoubleDataPointOrBuilder>
      getDoubleDataPointsOrBuilderList() {
    return doubleDataPoints_;
  }
  /**
   * <pre>
   * The data points with double value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
   */
  @Override
  public int getDoubleDataPointsCount() {
    // Returns 0 for an empty list, in which case hashCode leaves field 3 out.
    return doubleDataPoints_.size();
  }
  /**
   * <pre>
   * The data points with double value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
   */
  @Override
  public DoubleDataPoint getDoubleDataPoints(int index) {
    return doubleDataPoints_.get(index);
  }
  /**
   * <pre>
   * The data points with double value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
   */
  @Override
  public DoubleDataPointOrBuilder getDoubleDataPointsOrBuilder(
      int index) {
    return doubleDataPoints_.get(index);
  }

  public static final int HISTOGRAM_DATA_POINTS_FIELD_NUMBER = 4;
  /**
   * Same storage rules as int64DataPoints_, for field 4.
   */
  private List<HistogramDataPoint> histogramDataPoints_;
  /**
   * <pre>
   * The data points with histogram value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
   */
  @Override
  public List<HistogramDataPoint> getHistogramDataPointsList() {
    return histogramDataPoints_;
  }
  /**
   * <pre>
   * The data points with histogram value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
   */
  @Override
  public List<? extends HistogramDataPointOrBuilder>
      getHistogramDataPointsOrBuilderList() {
    return histogramDataPoints_;
  }
  /**
   * <pre>
   * The data points with histogram value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
   */
  @Override
  public int getHistogramDataPointsCount() {
    // Returns 0 for an empty list, in which case hashCode leaves field 4 out.
    return histogramDataPoints_.size();
  }
  /**
   * <pre>
   * The data points with histogram value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
   */
  @Override
  public HistogramDataPoint getHistogramDataPoints(int index) {
    return histogramDataPoints_.get(index);
  }
  /**
   * <pre>
   * The data points with histogram value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
   */
  @Override
  public HistogramDataPointOrBuilder getHistogramDataPointsOrBuilder(
      int index) {
    return histogramDataPoints_.get(index);
  }

  public static final int SUMMARY_DATA_POINTS_FIELD_NUMBER = 5;
  /**
   * Same storage rules as int64DataPoints_, for field 5.
   */
  private List<SummaryDataPoint> summaryDataPoints_;
  /**
   * <pre>
   * The data points with summary value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
   */
  @Override
  public List<SummaryDataPoint> getSummaryDataPointsList() {
    return summaryDataPoints_;
  }
  /**
   * <pre>
   * The data points with summary value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
   */
  @Override
  public List<? extends SummaryDataPointOrBuilder>
      getSummaryDataPointsOrBuilderList() {
    return summaryDataPoints_;
  }
  /**
   * <pre>
   * The data points with summary value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
   */
  @Override
  public int getSummaryDataPointsCount() {
    // Returns 0 for an empty list, in which case hashCode leaves field 5 out.
    return summaryDataPoints_.size();
  }
  /**
   * <pre>
   * The data points with summary value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
   */
  @Override
  public SummaryDataPoint getSummaryDataPoints(int index) {
    return summaryDataPoints_.get(index);
  }
  /**
   * <pre>
   * The data points with summary value type.
   * </pre>
   *
   * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
   */
  @Override
  public SummaryDataPointOrBuilder getSummaryDataPointsOrBuilder(
      int index) {
    return summaryDataPoints_.get(index);
  }

  /**
   * -1 means not yet checked, 1 means initialized and 0 means not initialized. The message
   * declares no required fields, so the first call stores 1 and every call returns true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields are written in ascending field-number order. The descriptor is written only when set,
    // then each list element goes out as its own length-delimited record with the same tag, not
    // packed; for example, three int64 points produce three records with tag 18.
    if (metricDescriptor_ != null) {
      output.writeMessage(1, getMetricDescriptor());
    }
    for (int i = 0; i < int64DataPoints_.size(); i++) {
      output.writeMessage(2, int64DataPoints_.get(i));
    }
    for (int i = 0; i < doubleDataPoints_.size(); i++) {
      output.writeMessage(3, doubleDataPoints_.get(i));
    }
    for (int i = 0; i < histogramDataPoints_.size(); i++) {
      output.writeMessage(4, histogramDataPoints_.get(i));
    }
    for (int i = 0; i < summaryDataPoints_.size(); i++) {
      output.writeMessage(5, summaryDataPoints_.get(i));
    }
    // Unknown fields are written last and unchanged, which keeps data read from the input that
    // this class does not model.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1. Since the fields cannot change after construction, the total
    // computed once is stored and reused on later calls.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (metricDescriptor_ != null) {
      // computeMessageSize counts the tag, the varint length prefix and the nested message body.
      size += CodedOutputStream
        .computeMessageSize(1, getMetricDescriptor());
    }
    for (int i = 0; i < int64DataPoints_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(2, int64DataPoints_.get(i));
    }
    for (int i = 0; i < doubleDataPoints_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(3, doubleDataPoints_.get(i));
    }
    for (int i = 0; i < histogramDataPoints_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(4, histogramDataPoints_.get(i));
    }
    for (int i = 0; i < summaryDataPoints_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(5, summaryDataPoints_.get(i));
    }
    // This sum must follow writeTo step for step, including unknown fields. Otherwise a length
    // prefix written for this message by an enclosing message would not match the bytes actually
    // emitted.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Returns at once on identity. A non-Metric argument is passed to the superclass comparison
    // rather than being rejected here.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof Metric)) {
      return super.equals(obj);
    }
    Metric other = (Metric) obj;

    // Presence is compared before value, so an unset descriptor and an explicitly set default
    // descriptor are unequal even though both getters return equal objects.
    if (hasMetricDescriptor() != other.hasMetricDescriptor()) return false;
    if (hasMetricDescriptor()) {
      if (!getMetricDescriptor()
          .equals(other.getMetricDescriptor())) return false;
    }
    // Lists compare element by element in order, so the same points in a different order make two
    // metrics unequal.
    if (!getInt64DataPointsList()
        .equals(other.getInt64DataPointsList())) return false;
    if (!getDoubleDataPointsList()
        .equals(other.getDoubleDataPointsList())) return false;
    if (!getHistogramDataPointsList()
        .equals(other.getHistogramDataPointsList())) return false;
    if (!getSummaryDataPointsList()
        .equals(other.getSummaryDataPointsList())) return false;
    // Unknown fields count as well: two messages that differ only in unrecognised input are not
    // equal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // memoizedHashCode is 0 until computed. A hash that happens to come out as exactly 0 is simply
    // recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Each present field adds its number and then its value, so the same value in different fields
    // hashes differently. With only a descriptor set: start at 41, then 779 + d where d is the
    // schema descriptor hash, then 37 times that plus 1, then 53 times that plus the descriptor's
    // hash, then 29 times that plus the unknown-field hash. Int arithmetic wraps on overflow.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasMetricDescriptor()) {
      hash = (37 * hash) + METRIC_DESCRIPTOR_FIELD_NUMBER;
      hash = (53 * hash) + getMetricDescriptor().hashCode();
    }
    // An empty list is skipped entirely, consistent with equals, where an empty list equals the
    // default empty list.
    if (getInt64DataPointsCount() > 0) {
      hash = (37 * hash) + INT64_DATA_POINTS_FIELD_NUMBER;
      hash = (53 * hash) + getInt64DataPointsList().hashCode();
    }
    if (getDoubleDataPointsCount() > 0) {
      hash = (37 * hash) + DOUBLE_DATA_POINTS_FIELD_NUMBER;
      hash = (53 * hash) + getDoubleDataPointsList().hashCode();
    }
    if (getHistogramDataPointsCount() > 0) {
      hash = (37 * hash) + HISTOGRAM_DATA_POINTS_FIELD_NUMBER;
      hash = (53 * hash) + getHistogramDataPointsList().hashCode();
    }
    if (getSummaryDataPointsCount() > 0) {
      hash = (37 * hash) + SUMMARY_DATA_POINTS_FIELD_NUMBER;
      hash = (53 * hash) + getSummaryDataPointsList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * The ByteBuffer, ByteString and byte-array overloads all delegate to PARSER. PARSER builds the
   * message through the private stream constructor and reports malformed input as
   * InvalidProtocolBufferException.
   */
  public static Metric parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Metric parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Metric parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Metric parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Metric parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Metric parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * Stream overloads go through parseWithIOException, which lets a plain IOException from the
   * stream reach the caller as such instead of as a protocol exception.
   */
  public static Metric parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static Metric parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Delimited variants first read a varint length and then parse exactly that many bytes, so
   * several metrics written one after another can be read back from one stream.
   */
  public static Metric parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static Metric parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads from an already positioned CodedInputStream until it reports end of input (tag 0), so
   * the caller must limit the stream if more data follows the metric.
   */
  public static Metric parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static Metric parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Every new builder starts from DEFAULT_INSTANCE, whose toBuilder returns a blank Builder
    // without any merge.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(Metric prototype) {
    // Copies the prototype by merging it into a blank builder. Its lists are shared, not copied,
    // until the builder first edits them.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Comparing by identity with DEFAULT_INSTANCE skips merging a message that holds nothing; any
    // other instance is merged field by field into a new builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // Creates a builder nested inside a parent builder. The parent is passed to the superclass so
    // this builder's changes can be reported upward.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code opentelemetry.proto.metrics.v1.Metric}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:opentelemetry.proto.metrics.v1.Metric)
      MetricOrBuilder {
    /**
     * Bits 0x1, 0x2, 0x4 and 0x8 mark that the int64, double, histogram and summary lists are
     * private ArrayLists this builder may change in place. A clear bit means the list may be the
     * shared empty list or one borrowed from a message, so it must be copied before any change.
     */
    private int bitField0_;
    public static final Descriptors.Descriptor
        getDescriptor() {
      return MetricsProto.internal_static_opentelemetry_proto_metrics_v1_Metric_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MetricsProto.internal_static_opentelemetry_proto_metrics_v1_Metric_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Metric.class, Builder.class);
    }

    // Construct using io.opentelemetry.proto.metrics.v1.Metric.newBuilder()
    private Builder() {
      // A top-level builder has no parent. The call below may move the repeated fields to
      // field-builder form at once.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * Only when the shared alwaysUseFieldBuilders flag is set are the four repeated fields moved
     * into RepeatedFieldBuilderV3 form up front. The descriptor field is still switched lazily, on
     * first request.
     */
    private void maybeForceBuilderInitialization() {
      if (Metric.alwaysUseFieldBuilders) {
        getInt64DataPointsFieldBuilder();
        getDoubleDataPointsFieldBuilder();
        getHistogramDataPointsFieldBuilder();
        getSummaryDataPointsFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      // The superclass resets unknown fields; each field is then returned to its empty state
      // below.
      super.clear();
      // A nested descriptor builder is dropped rather than cleared, so later edits to builders
      // handed out earlier by getMetricDescriptorBuilder no longer affect this builder.
      if (metricDescriptorBuilder_ == null) {
        metricDescriptor_ = null;
      } else {
        metricDescriptor_ = null;
        metricDescriptorBuilder_ = null;
      }
      // In plain mode, the list goes back to the immutable empty list and its ownership bit is
      // cleared. In builder mode, the field builder empties itself and stays in place, so the
      // field stays in builder mode.
      if (int64DataPointsBuilder_ == null) {
        int64DataPoints_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
      } else {
        int64DataPointsBuilder_.clear();
      }
      if (doubleDataPointsBuilder_ == null) {
        doubleDataPoints_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
      } else {
        doubleDataPointsBuilder_.clear();
      }
      if (histogramDataPointsBuilder_ == null) {
        histogramDataPoints_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
      } else {
        histogramDataPointsBuilder_.clear();
      }
      if (summaryDataPointsBuilder_ == null) {
        summaryDataPoints_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000008);
      } else {
        summaryDataPointsBuilder_.clear();
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return MetricsProto.internal_static_opentelemetry_proto_metrics_v1_Metric_descriptor;
    }

    @Override
    public Metric getDefaultInstanceForType() {
      return Metric.getDefaultInstance();
    }

    @Override
    public Metric build() {
      // isInitialized on the new message returns true, so this path does not throw and gives the
      // same result as buildPartial.
      Metric result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public Metric buildPartial() {
      // The new message takes the builder's current values without a deep copy. Each list the
      // builder owns is first wrapped unmodifiable and its bit cleared, so the message and builder
      // can share it and the builder copies it before its next edit.
      Metric result = new Metric(this);
      int from_bitField0_ = bitField0_;
      // In builder mode, the nested builder produces a fresh descriptor. Otherwise the stored
      // value, which may be null for unset, is passed straight to the message.
      if (metricDescriptorBuilder_ == null) {
        result.metricDescriptor_ = metricDescriptor_;
      } else {
        result.metricDescriptor_ = metricDescriptorBuilder_.build();
      }
      if (int64DataPointsBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0)) {
          int64DataPoints_ = java.util.Collections.unmodifiableList(int64DataPoints_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.int64DataPoints_ = int64DataPoints_;
      } else {
        // In builder mode, the field builder supplies the list for the message instead of the
        // plain field, which is null in that mode.
        result.int64DataPoints_ = int64DataPointsBuilder_.build();
      }
      if (doubleDataPointsBuilder_ == null) {
        if (((bitField0_ & 0x00000002) != 0)) {
          doubleDataPoints_ = java.util.Collections.unmodifiableList(doubleDataPoints_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.doubleDataPoints_ = doubleDataPoints_;
      } else {
        result.doubleDataPoints_ = doubleDataPointsBuilder_.build();
      }
      if (histogramDataPointsBuilder_ == null) {
        if (((bitField0_ & 0x00000004) != 0)) {
          histogramDataPoints_ = java.util.Collections.unmodifiableList(histogramDataPoints_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.histogramDataPoints_ = histogramDataPoints_;
      } else {
        result.histogramDataPoints_ = histogramDataPointsBuilder_.build();
      }
      if (summaryDataPointsBuilder_ == null) {
        if (((bitField0_ & 0x00000008) != 0)) {
          summaryDataPoints_ = java.util.Collections.unmodifiableList(summaryDataPoints_);
          bitField0_ = (bitField0_ & ~0x00000008);
        }
        result.summaryDataPoints_ = summaryDataPoints_;
      } else {
        result.summaryDataPoints_ = summaryDataPointsBuilder_.build();
      }
      // Tells the superclass that a build has taken place, which resets its change tracking for
      // this builder.
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    /**
     * These overrides only narrow the return type to Builder, so chained reflective calls keep the
     * concrete builder type.
     */
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // A Metric takes the field-by-field path below. Any other message goes through the
      // superclass's generic reflective merge, which matches fields by descriptor.
      if (other instanceof Metric) {
        return mergeFrom((Metric)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(Metric other) {
      // Merging the default instance changes nothing, so the method returns before onChanged
      // fires.
      if (other == Metric.getDefaultInstance()) return this;
      // A set descriptor in other is merged into this one rather than substituted; an unset one
      // leaves this builder's descriptor untouched.
      if (other.hasMetricDescriptor()) {
        mergeMetricDescriptor(other.getMetricDescriptor());
      }
      // Repeated fields are appended, with other's points after this builder's; for example, 2
      // points here and 3 in other give 5 in that order. If this builder's list is empty, it
      // adopts other's unmodifiable list and clears the ownership bit, so nothing is copied until
      // a later edit.
      if (int64DataPointsBuilder_ == null) {
        if (!other.int64DataPoints_.isEmpty()) {
          if (int64DataPoints_.isEmpty()) {
            int64DataPoints_ = other.int64DataPoints_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureInt64DataPointsIsMutable();
            int64DataPoints_.addAll(other.int64DataPoints_);
          }
          onChanged();
        }
      } else {
        if (!other.int64DataPoints_.isEmpty()) {
          // An empty field builder is discarded and replaced by other's list, returning to plain
          // mode unless alwaysUseFieldBuilders forces a new field builder over that list. A
          // non-empty field builder appends other's points instead.
          if (int64DataPointsBuilder_.isEmpty()) {
            int64DataPointsBuilder_.dispose();
            int64DataPointsBuilder_ = null;
            int64DataPoints_ = other.int64DataPoints_;
            bitField0_ = (bitField0_ & ~0x00000001);
            int64DataPointsBuilder_ =
              Metric.alwaysUseFieldBuilders ?
                 getInt64DataPointsFieldBuilder() : null;
          } else {
            int64DataPointsBuilder_.addAllMessages(other.int64DataPoints_);
          }
        }
      }
      // Applies the same adopt-or-append rules to the double points, with ownership bit 0x2.
      if (doubleDataPointsBuilder_ == null) {
        if (!other.doubleDataPoints_.isEmpty()) {
          if (doubleDataPoints_.isEmpty()) {
            doubleDataPoints_ = other.doubleDataPoints_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensureDoubleDataPointsIsMutable();
            doubleDataPoints_.addAll(other.doubleDataPoints_);
          }
          onChanged();
        }
      } else {
        if (!other.doubleDataPoints_.isEmpty()) {
          if (doubleDataPointsBuilder_.isEmpty()) {
            doubleDataPointsBuilder_.dispose();
            doubleDataPointsBuilder_ = null;
            doubleDataPoints_ = other.doubleDataPoints_;
            bitField0_ = (bitField0_ & ~0x00000002);
            doubleDataPointsBuilder_ =
              Metric.alwaysUseFieldBuilders ?
                 getDoubleDataPointsFieldBuilder() : null;
          } else {
            doubleDataPointsBuilder_.addAllMessages(other.doubleDataPoints_);
          }
        }
      }
      // Applies the same adopt-or-append rules to the histogram points, with ownership bit 0x4.
      if (histogramDataPointsBuilder_ == null) {
        if (!other.histogramDataPoints_.isEmpty()) {
          if (histogramDataPoints_.isEmpty()) {
            histogramDataPoints_ = other.histogramDataPoints_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureHistogramDataPointsIsMutable();
            histogramDataPoints_.addAll(other.histogramDataPoints_);
          }
          onChanged();
        }
      } else {
        if (!other.histogramDataPoints_.isEmpty()) {
          if (histogramDataPointsBuilder_.isEmpty()) {
            histogramDataPointsBuilder_.dispose();
            histogramDataPointsBuilder_ = null;
            histogramDataPoints_ = other.histogramDataPoints_;
            bitField0_ = (bitField0_ & ~0x00000004);
            histogramDataPointsBuilder_ =
              Metric.alwaysUseFieldBuilders ?
                 getHistogramDataPointsFieldBuilder() : null;
          } else {
            histogramDataPointsBuilder_.addAllMessages(other.histogramDataPoints_);
          }
        }
      }
      // Applies the same adopt-or-append rules to the summary points, with ownership bit 0x8.
      if (summaryDataPointsBuilder_ == null) {
        if (!other.summaryDataPoints_.isEmpty()) {
          if (summaryDataPoints_.isEmpty()) {
            summaryDataPoints_ = other.summaryDataPoints_;
            bitField0_ = (bitField0_ & ~0x00000008);
          } else {
            ensureSummaryDataPointsIsMutable();
            summaryDataPoints_.addAll(other.summaryDataPoints_);
          }
          onChanged();
        }
      } else {
        if (!other.summaryDataPoints_.isEmpty()) {
          if (summaryDataPointsBuilder_.isEmpty()) {
            summaryDataPointsBuilder_.dispose();
            summaryDataPointsBuilder_ = null;
            summaryDataPoints_ = other.summaryDataPoints_;
            bitField0_ = (bitField0_ & ~0x00000008);
            summaryDataPointsBuilder_ =
              Metric.alwaysUseFieldBuilders ?
                 getSummaryDataPointsFieldBuilder() : null;
          } else {
            summaryDataPointsBuilder_.addAllMessages(other.summaryDataPoints_);
          }
        }
      }
      // Unknown fields from other are merged last, and onChanged then fires even if only unknown
      // fields differed.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No required fields exist, so a builder is always ready to build.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // Parses into a separate message first and merges it afterwards. Values read from the stream
      // are therefore added to the builder's existing state (lists appended, descriptor merged)
      // rather than replacing it.
      Metric parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On malformed input, the partly read message is still merged in the finally block before
        // the error is rethrown, so this builder keeps whatever was read before the failure.
        // unwrapIOException rethrows an underlying IOException as itself.
        parsedMessage = (Metric) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Plain-mode storage for field 1. Once getMetricDescriptorFieldBuilder runs, this is nulled
     * and metricDescriptorBuilder_ becomes the only holder of the value.
     */
    private MetricDescriptor metricDescriptor_;
    private SingleFieldBuilderV3<
        MetricDescriptor, MetricDescriptor.Builder, MetricDescriptorOrBuilder> metricDescriptorBuilder_;
    /**
     * <pre>
     * The descriptor of this metric.
     * </pre>
     *
     * <code>.opentelemetry.proto.metrics.v1.MetricDescriptor metric_descriptor = 1;</code>
     * @return Whether the metricDescriptor field is set.
     */
    public boolean hasMetricDescriptor() {
      // In builder mode the field counts as set even if nothing was ever assigned, because
      // requesting the nested builder marks the field present.
      return metricDescriptorBuilder_ != null || metricDescriptor_ != null;
    }
    /**
     * <pre>
     * The descriptor of this metric.
     * </pre>
     *
     * <code>.opentelemetry.proto.metrics.v1.MetricDescriptor metric_descriptor = 1;</code>
     * @return The metricDescriptor.
     */
    public MetricDescriptor getMetricDescriptor() {
      // Reads from whichever holder is active; in builder mode, getMessage gives the nested
      // builder's current state as a message.
      if (metricDescriptorBuilder_ == null) {
        return metricDescriptor_ == null ? MetricDescriptor.getDefaultInstance() : metricDescriptor_;
      } else {
        return metricDescriptorBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * The descriptor of this metric.
     * </pre>
     *
     * <code>.opentelemetry.proto.metrics.v1.MetricDescriptor metric_descriptor = 1;</code>
     */
    public Builder setMetricDescriptor(MetricDescriptor value) {
      if (metricDescriptorBuilder_ == null) {
        // Null is rejected in plain mode; use clearMetricDescriptor to unset the field instead.
        if (value == null) {
          throw new NullPointerException();
        }
        metricDescriptor_ = value;
        onChanged();
      } else {
        metricDescriptorBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <pre>
     * The descriptor of this metric.
     * </pre>
     *
     * <code>.opentelemetry.proto.metrics.v1.MetricDescriptor metric_descriptor = 1;</code>
     */
    public Builder setMetricDescriptor(
        MetricDescriptor.Builder builderForValue) {
      if (metricDescriptorBuilder_ == null) {
        // The given builder is built now, so later edits to that builder do not reach this field.
        metricDescriptor_ = builderForValue.build();
        onChanged();
      } else {
        metricDescriptorBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <pre>
     * The descriptor of this metric.
     * </pre>
     *
     * <code>.opentelemetry.proto.metrics.v1.MetricDescriptor metric_descriptor = 1;</code>
     */
    public Builder mergeMetricDescriptor(MetricDescriptor value) {
      if (metricDescriptorBuilder_ == null) {
        // If a value is already present, the two are combined into a new descriptor through a
        // temporary builder, with value's set fields taking effect on top. If none is present,
        // value is stored as it is.
        if (metricDescriptor_ != null) {
          metricDescriptor_ =
            MetricDescriptor.newBuilder(metricDescriptor_).mergeFrom(value).buildPartial();
        } else {
          metricDescriptor_ = value;
        }
        onChanged();
      } else {
        metricDescriptorBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <pre>
     * The descriptor of this metric.
     * </pre>
     *
     * <code>.opentelemetry.proto.metrics.v1.MetricDescriptor metric_descriptor = 1;</code>
     */
    public Builder clearMetricDescriptor() {
      // In plain mode, nulling the field makes hasMetricDescriptor false and the getter return the
      // default again.
      if (metricDescriptorBuilder_ == null) {
        metricDescriptor_ = null;
        onChanged();
      } else {
        // In builder mode the nested builder is discarded, so the field reads as unset again and
        // later edits to earlier-handed-out builders no longer affect it.
        metricDescriptor_ = null;
        metricDescriptorBuilder_ = null;
      }

      return this;
    }
    /**
     * <pre>
     * The descriptor of this metric.
     * </pre>
     *
     * <code>.opentelemetry.proto.metrics.v1.MetricDescriptor metric_descriptor = 1;</code>
     */
    public MetricDescriptor.Builder getMetricDescriptorBuilder() {
      
      // Switches the field to builder mode for the rest of this builder's life and returns the
      // nested builder; edits on it show up in this builder's descriptor. If the field was unset,
      // the nested builder starts from the default descriptor and hasMetricDescriptor becomes
      // true.
      onChanged();
      return getMetricDescriptorFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * The descriptor of this metric.
     * </pre>
     *
     * <code>.opentelemetry.proto.metrics.v1.MetricDescriptor metric_descriptor = 1;</code>
     */
    public MetricDescriptorOrBuilder getMetricDescriptorOrBuilder() {
      // In builder mode the or-builder view is the live nested builder, so it reflects edits made
      // after this call.
      if (metricDescriptorBuilder_ != null) {
        return metricDescriptorBuilder_.getMessageOrBuilder();
      } else {
        return metricDescriptor_ == null ?
            MetricDescriptor.getDefaultInstance() : metricDescriptor_;
      }
    }
    /**
     * <pre>
     * The descriptor of this metric.
     * </pre>
     *
     * <code>.opentelemetry.proto.metrics.v1.MetricDescriptor metric_descriptor = 1;</code>
     */
    private SingleFieldBuilderV3<
        MetricDescriptor, MetricDescriptor.Builder, MetricDescriptorOrBuilder>
        getMetricDescriptorFieldBuilder() {
      if (metricDescriptorBuilder_ == null) {
        // Moves the current value, or the default descriptor when unset, into a
        // SingleFieldBuilderV3 tied to this builder's parent-for-children. The plain field is then
        // nulled so the two holders are never both in use.
        metricDescriptorBuilder_ = new SingleFieldBuilderV3<
            MetricDescriptor, MetricDescriptor.Builder, MetricDescriptorOrBuilder>(
                getMetricDescriptor(),
                getParentForChildren(),
                isClean());
        metricDescriptor_ = null;
      }
      return metricDescriptorBuilder_;
    }

    /**
     * Starts as the shared immutable empty list. It is replaced by a private ArrayList on the
     * first edit and set to null once the field builder takes over.
     */
    private List<Int64DataPoint> int64DataPoints_ =
      java.util.Collections.emptyList();
    private void ensureInt64DataPointsIsMutable() {
      // Before the first edit, copies whatever list is current, even one shared with a built
      // message, into a new ArrayList and sets bit 0x1. This way a shared list is never changed in
      // place.
      if (!((bitField0_ & 0x00000001) != 0)) {
        int64DataPoints_ = new java.util.ArrayList<Int64DataPoint>(int64DataPoints_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Non-null means builder mode: every accessor and mutator for this field then delegates to it,
     * and int64DataPoints_ is null.
     */
    private RepeatedFieldBuilderV3<
        Int64DataPoint, Int64DataPoint.Builder, Int64DataPointOrBuilder> int64DataPointsBuilder_;

    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public List<Int64DataPoint> getInt64DataPointsList() {
      if (int64DataPointsBuilder_ == null) {
        // Returns a read-only view, not a copy. When this builder already owns the list, later
        // edits through this builder show through the view.
        return java.util.Collections.unmodifiableList(int64DataPoints_);
      } else {
        return int64DataPointsBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public int getInt64DataPointsCount() {
      if (int64DataPointsBuilder_ == null) {
        return int64DataPoints_.size();
      } else {
        return int64DataPointsBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Int64DataPoint getInt64DataPoints(int index) {
      if (int64DataPointsBuilder_ == null) {
        return int64DataPoints_.get(index);
      } else {
        return int64DataPointsBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Builder setInt64DataPoints(
        int index, Int64DataPoint value) {
      if (int64DataPointsBuilder_ == null) {
        // Replaces the element at index, which must already exist (0..count-1). The shared-list
        // copy happens before the set.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureInt64DataPointsIsMutable();
        int64DataPoints_.set(index, value);
        onChanged();
      } else {
        int64DataPointsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Builder setInt64DataPoints(
        int index, Int64DataPoint.Builder builderForValue) {
      if (int64DataPointsBuilder_ == null) {
        ensureInt64DataPointsIsMutable();
        // builderForValue is built at call time, so the stored element is a snapshot that later
        // edits to that builder do not change.
        int64DataPoints_.set(index, builderForValue.build());
        onChanged();
      } else {
        int64DataPointsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Builder addInt64DataPoints(Int64DataPoint value) {
      if (int64DataPointsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureInt64DataPointsIsMutable();
        // Appends after the current last point, making its own ArrayList first if the list was
        // shared.
        int64DataPoints_.add(value);
        onChanged();
      } else {
        int64DataPointsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Builder addInt64DataPoints(
        int index, Int64DataPoint value) {
      if (int64DataPointsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureInt64DataPointsIsMutable();
        // Inserts at index and shifts later points right; index may equal the count, which appends
        // at the end.
        int64DataPoints_.add(index, value);
        onChanged();
      } else {
        int64DataPointsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Builder addInt64DataPoints(
        Int64DataPoint.Builder builderForValue) {
      if (int64DataPointsBuilder_ == null) {
        ensureInt64DataPointsIsMutable();
        int64DataPoints_.add(builderForValue.build());
        onChanged();
      } else {
        int64DataPointsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Builder addInt64DataPoints(
        int index, Int64DataPoint.Builder builderForValue) {
      if (int64DataPointsBuilder_ == null) {
        ensureInt64DataPointsIsMutable();
        int64DataPoints_.add(index, builderForValue.build());
        onChanged();
      } else {
        int64DataPointsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Builder addAllInt64DataPoints(
        Iterable<? extends Int64DataPoint> values) {
      if (int64DataPointsBuilder_ == null) {
        ensureInt64DataPointsIsMutable();
        // Appends every element of values in iteration order after the existing points, into the
        // list made private just above.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, int64DataPoints_);
        onChanged();
      } else {
        int64DataPointsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Builder clearInt64DataPoints() {
      if (int64DataPointsBuilder_ == null) {
        // Resetting to the immutable empty list and clearing bit 0x1 means the next add allocates
        // a fresh ArrayList.
        int64DataPoints_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        int64DataPointsBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Builder removeInt64DataPoints(int index) {
      if (int64DataPointsBuilder_ == null) {
        ensureInt64DataPointsIsMutable();
        // Removes by position and shifts later points left; an index outside 0..count-1 makes the
        // list throw.
        int64DataPoints_.remove(index);
        onChanged();
      } else {
        int64DataPointsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Int64DataPoint.Builder getInt64DataPointsBuilder(
        int index) {
      // Moves the whole field into builder mode for good and returns an editable builder for the
      // element at index; edits to it appear in later reads and builds.
      return getInt64DataPointsFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Int64DataPointOrBuilder getInt64DataPointsOrBuilder(
        int index) {
      if (int64DataPointsBuilder_ == null) {
        return int64DataPoints_.get(index);  } else {
        return int64DataPointsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public List<? extends Int64DataPointOrBuilder>
         getInt64DataPointsOrBuilderList() {
      if (int64DataPointsBuilder_ != null) {
        return int64DataPointsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(int64DataPoints_);
      }
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Int64DataPoint.Builder addInt64DataPointsBuilder() {
      // Appends a default-valued point and returns its builder, switching the field to builder
      // mode first.
      return getInt64DataPointsFieldBuilder().addBuilder(
          Int64DataPoint.getDefaultInstance());
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public Int64DataPoint.Builder addInt64DataPointsBuilder(
        int index) {
      // Inserts a default-valued point at index, shifting later ones right, and returns its
      // builder.
      return getInt64DataPointsFieldBuilder().addBuilder(
          index, Int64DataPoint.getDefaultInstance());
    }
    /**
     * <pre>
     * The data points with int64 value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.Int64DataPoint int64_data_points = 2;</code>
     */
    public List<Int64DataPoint.Builder>
         getInt64DataPointsBuilderList() {
      // Returns the builders for every element, which forces builder mode for this field.
      return getInt64DataPointsFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        Int64DataPoint, Int64DataPoint.Builder, Int64DataPointOrBuilder>
        getInt64DataPointsFieldBuilder() {
      if (int64DataPointsBuilder_ == null) {
        // Hands over the current list together with whether this builder owns it (bit 0x1), so the
        // field builder copies a shared list before changing it. The plain list is then nulled so
        // only one holder is live.
        int64DataPointsBuilder_ = new RepeatedFieldBuilderV3<
            Int64DataPoint, Int64DataPoint.Builder, Int64DataPointOrBuilder>(
                int64DataPoints_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        int64DataPoints_ = null;
      }
      return int64DataPointsBuilder_;
    }

    /**
     * Plain-mode storage for double points. It follows the same shared-empty, copy-on-first-edit
     * and null-in-builder-mode rules as the int64 list.
     */
    private List<DoubleDataPoint> doubleDataPoints_ =
      java.util.Collections.emptyList();
    private void ensureDoubleDataPointsIsMutable() {
      // Copies the current list into a private ArrayList once and sets bit 0x2; later edits reuse
      // that copy.
      if (!((bitField0_ & 0x00000002) != 0)) {
        doubleDataPoints_ = new java.util.ArrayList<DoubleDataPoint>(doubleDataPoints_);
        bitField0_ |= 0x00000002;
       }
    }

    /**
     * Non-null means builder mode for double points, in which case doubleDataPoints_ is null.
     */
    private RepeatedFieldBuilderV3<
        DoubleDataPoint, DoubleDataPoint.Builder, DoubleDataPointOrBuilder> doubleDataPointsBuilder_;

    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public List<DoubleDataPoint> getDoubleDataPointsList() {
      if (doubleDataPointsBuilder_ == null) {
        // A read-only view, not a copy; edits through this builder may show through it once the
        // builder owns the list.
        return java.util.Collections.unmodifiableList(doubleDataPoints_);
      } else {
        return doubleDataPointsBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public int getDoubleDataPointsCount() {
      if (doubleDataPointsBuilder_ == null) {
        return doubleDataPoints_.size();
      } else {
        return doubleDataPointsBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public DoubleDataPoint getDoubleDataPoints(int index) {
      if (doubleDataPointsBuilder_ == null) {
        return doubleDataPoints_.get(index);
      } else {
        return doubleDataPointsBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public Builder setDoubleDataPoints(
        int index, DoubleDataPoint value) {
      if (doubleDataPointsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDoubleDataPointsIsMutable();
        // Overwrites an existing position only; the list must already hold index + 1 elements.
        doubleDataPoints_.set(index, value);
        onChanged();
      } else {
        doubleDataPointsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public Builder setDoubleDataPoints(
        int index, DoubleDataPoint.Builder builderForValue) {
      if (doubleDataPointsBuilder_ == null) {
        ensureDoubleDataPointsIsMutable();
        // The given builder is built now, so the stored point does not follow later edits to it.
        doubleDataPoints_.set(index, builderForValue.build());
        onChanged();
      } else {
        doubleDataPointsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public Builder addDoubleDataPoints(DoubleDataPoint value) {
      if (doubleDataPointsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDoubleDataPointsIsMutable();
        doubleDataPoints_.add(value);
        onChanged();
      } else {
        doubleDataPointsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public Builder addDoubleDataPoints(
        int index, DoubleDataPoint value) {
      if (doubleDataPointsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDoubleDataPointsIsMutable();
        // Inserting at index equal to the count appends at the end; a larger index throws.
        doubleDataPoints_.add(index, value);
        onChanged();
      } else {
        doubleDataPointsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public Builder addDoubleDataPoints(
        DoubleDataPoint.Builder builderForValue) {
      if (doubleDataPointsBuilder_ == null) {
        ensureDoubleDataPointsIsMutable();
        doubleDataPoints_.add(builderForValue.build());
        onChanged();
      } else {
        doubleDataPointsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public Builder addDoubleDataPoints(
        int index, DoubleDataPoint.Builder builderForValue) {
      if (doubleDataPointsBuilder_ == null) {
        ensureDoubleDataPointsIsMutable();
        doubleDataPoints_.add(index, builderForValue.build());
        onChanged();
      } else {
        doubleDataPointsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public Builder addAllDoubleDataPoints(
        Iterable<? extends DoubleDataPoint> values) {
      if (doubleDataPointsBuilder_ == null) {
        ensureDoubleDataPointsIsMutable();
        // Appends all values after the current double points, keeping their iteration order.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, doubleDataPoints_);
        onChanged();
      } else {
        doubleDataPointsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public Builder clearDoubleDataPoints() {
      if (doubleDataPointsBuilder_ == null) {
        // Back to the immutable empty list with bit 0x2 cleared; the next edit allocates again.
        doubleDataPoints_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
      } else {
        doubleDataPointsBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public Builder removeDoubleDataPoints(int index) {
      if (doubleDataPointsBuilder_ == null) {
        ensureDoubleDataPointsIsMutable();
        // Later points shift left by one after the removal.
        doubleDataPoints_.remove(index);
        onChanged();
      } else {
        doubleDataPointsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public DoubleDataPoint.Builder getDoubleDataPointsBuilder(
        int index) {
      // Forces builder mode for double points and returns the live builder of one element.
      return getDoubleDataPointsFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public DoubleDataPointOrBuilder getDoubleDataPointsOrBuilder(
        int index) {
      if (doubleDataPointsBuilder_ == null) {
        return doubleDataPoints_.get(index);  } else {
        return doubleDataPointsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public List<? extends DoubleDataPointOrBuilder>
         getDoubleDataPointsOrBuilderList() {
      if (doubleDataPointsBuilder_ != null) {
        return doubleDataPointsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(doubleDataPoints_);
      }
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public DoubleDataPoint.Builder addDoubleDataPointsBuilder() {
      // Adds a default double point at the end and returns the builder that edits it in place.
      return getDoubleDataPointsFieldBuilder().addBuilder(
          DoubleDataPoint.getDefaultInstance());
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public DoubleDataPoint.Builder addDoubleDataPointsBuilder(
        int index) {
      return getDoubleDataPointsFieldBuilder().addBuilder(
          index, DoubleDataPoint.getDefaultInstance());
    }
    /**
     * <pre>
     * The data points with double value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.DoubleDataPoint double_data_points = 3;</code>
     */
    public List<DoubleDataPoint.Builder>
         getDoubleDataPointsBuilderList() {
      return getDoubleDataPointsFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        DoubleDataPoint, DoubleDataPoint.Builder, DoubleDataPointOrBuilder>
        getDoubleDataPointsFieldBuilder() {
      if (doubleDataPointsBuilder_ == null) {
        // Passes ownership bit 0x2 along with the list so a shared list is copied before any
        // change, then nulls the plain field.
        doubleDataPointsBuilder_ = new RepeatedFieldBuilderV3<
            DoubleDataPoint, DoubleDataPoint.Builder, DoubleDataPointOrBuilder>(
                doubleDataPoints_,
                ((bitField0_ & 0x00000002) != 0),
                getParentForChildren(),
                isClean());
        doubleDataPoints_ = null;
      }
      return doubleDataPointsBuilder_;
    }

    /**
     * Plain-mode storage for histogram points, under the same copy-on-first-edit rules and nulled
     * in builder mode.
     */
    private List<HistogramDataPoint> histogramDataPoints_ =
      java.util.Collections.emptyList();
    private void ensureHistogramDataPointsIsMutable() {
      // Copies into a private ArrayList once and sets bit 0x4.
      if (!((bitField0_ & 0x00000004) != 0)) {
        histogramDataPoints_ = new java.util.ArrayList<HistogramDataPoint>(histogramDataPoints_);
        bitField0_ |= 0x00000004;
       }
    }

    /**
     * Non-null means builder mode for histogram points.
     */
    private RepeatedFieldBuilderV3<
        HistogramDataPoint, HistogramDataPoint.Builder, HistogramDataPointOrBuilder> histogramDataPointsBuilder_;

    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public List<HistogramDataPoint> getHistogramDataPointsList() {
      if (histogramDataPointsBuilder_ == null) {
        // A read-only view, not a copy, of the current histogram list.
        return java.util.Collections.unmodifiableList(histogramDataPoints_);
      } else {
        return histogramDataPointsBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public int getHistogramDataPointsCount() {
      if (histogramDataPointsBuilder_ == null) {
        return histogramDataPoints_.size();
      } else {
        return histogramDataPointsBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public HistogramDataPoint getHistogramDataPoints(int index) {
      if (histogramDataPointsBuilder_ == null) {
        return histogramDataPoints_.get(index);
      } else {
        return histogramDataPointsBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public Builder setHistogramDataPoints(
        int index, HistogramDataPoint value) {
      if (histogramDataPointsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureHistogramDataPointsIsMutable();
        // Overwrites an existing position only; index must be below the count.
        histogramDataPoints_.set(index, value);
        onChanged();
      } else {
        histogramDataPointsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public Builder setHistogramDataPoints(
        int index, HistogramDataPoint.Builder builderForValue) {
      if (histogramDataPointsBuilder_ == null) {
        ensureHistogramDataPointsIsMutable();
        // The given builder is built now; the stored point is a snapshot.
        histogramDataPoints_.set(index, builderForValue.build());
        onChanged();
      } else {
        histogramDataPointsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public Builder addHistogramDataPoints(HistogramDataPoint value) {
      if (histogramDataPointsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureHistogramDataPointsIsMutable();
        histogramDataPoints_.add(value);
        onChanged();
      } else {
        histogramDataPointsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public Builder addHistogramDataPoints(
        int index, HistogramDataPoint value) {
      if (histogramDataPointsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureHistogramDataPointsIsMutable();
        // Inserting at index equal to the count appends at the end.
        histogramDataPoints_.add(index, value);
        onChanged();
      } else {
        histogramDataPointsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public Builder addHistogramDataPoints(
        HistogramDataPoint.Builder builderForValue) {
      if (histogramDataPointsBuilder_ == null) {
        ensureHistogramDataPointsIsMutable();
        histogramDataPoints_.add(builderForValue.build());
        onChanged();
      } else {
        histogramDataPointsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public Builder addHistogramDataPoints(
        int index, HistogramDataPoint.Builder builderForValue) {
      if (histogramDataPointsBuilder_ == null) {
        ensureHistogramDataPointsIsMutable();
        histogramDataPoints_.add(index, builderForValue.build());
        onChanged();
      } else {
        histogramDataPointsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public Builder addAllHistogramDataPoints(
        Iterable<? extends HistogramDataPoint> values) {
      if (histogramDataPointsBuilder_ == null) {
        ensureHistogramDataPointsIsMutable();
        // Appends all values after the existing histogram points, keeping their order.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, histogramDataPoints_);
        onChanged();
      } else {
        histogramDataPointsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public Builder clearHistogramDataPoints() {
      if (histogramDataPointsBuilder_ == null) {
        // Back to the immutable empty list with bit 0x4 cleared.
        histogramDataPoints_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        histogramDataPointsBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public Builder removeHistogramDataPoints(int index) {
      if (histogramDataPointsBuilder_ == null) {
        ensureHistogramDataPointsIsMutable();
        // Later histogram points shift left by one.
        histogramDataPoints_.remove(index);
        onChanged();
      } else {
        histogramDataPointsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public HistogramDataPoint.Builder getHistogramDataPointsBuilder(
        int index) {
      // Forces builder mode and returns the live builder of the histogram point at index.
      return getHistogramDataPointsFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public HistogramDataPointOrBuilder getHistogramDataPointsOrBuilder(
        int index) {
      if (histogramDataPointsBuilder_ == null) {
        return histogramDataPoints_.get(index);  } else {
        return histogramDataPointsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public List<? extends HistogramDataPointOrBuilder>
         getHistogramDataPointsOrBuilderList() {
      if (histogramDataPointsBuilder_ != null) {
        return histogramDataPointsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(histogramDataPoints_);
      }
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public HistogramDataPoint.Builder addHistogramDataPointsBuilder() {
      // Adds a default histogram point at the end and returns its builder.
      return getHistogramDataPointsFieldBuilder().addBuilder(
          HistogramDataPoint.getDefaultInstance());
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public HistogramDataPoint.Builder addHistogramDataPointsBuilder(
        int index) {
      return getHistogramDataPointsFieldBuilder().addBuilder(
          index, HistogramDataPoint.getDefaultInstance());
    }
    /**
     * <pre>
     * The data points with histogram value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.HistogramDataPoint histogram_data_points = 4;</code>
     */
    public List<HistogramDataPoint.Builder>
         getHistogramDataPointsBuilderList() {
      return getHistogramDataPointsFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        HistogramDataPoint, HistogramDataPoint.Builder, HistogramDataPointOrBuilder>
        getHistogramDataPointsFieldBuilder() {
      if (histogramDataPointsBuilder_ == null) {
        // Passes ownership bit 0x4 with the list, then nulls the plain field so only the field
        // builder holds the points.
        histogramDataPointsBuilder_ = new RepeatedFieldBuilderV3<
            HistogramDataPoint, HistogramDataPoint.Builder, HistogramDataPointOrBuilder>(
                histogramDataPoints_,
                ((bitField0_ & 0x00000004) != 0),
                getParentForChildren(),
                isClean());
        histogramDataPoints_ = null;
      }
      return histogramDataPointsBuilder_;
    }

    /**
     * Plain-mode storage for summary points, under the same rules as the other three lists.
     */
    private List<SummaryDataPoint> summaryDataPoints_ =
      java.util.Collections.emptyList();
    private void ensureSummaryDataPointsIsMutable() {
      // Copies into a private ArrayList once and sets bit 0x8.
      if (!((bitField0_ & 0x00000008) != 0)) {
        summaryDataPoints_ = new java.util.ArrayList<SummaryDataPoint>(summaryDataPoints_);
        bitField0_ |= 0x00000008;
       }
    }

    /**
     * Non-null means builder mode for summary points.
     */
    private RepeatedFieldBuilderV3<
        SummaryDataPoint, SummaryDataPoint.Builder, SummaryDataPointOrBuilder> summaryDataPointsBuilder_;

    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public List<SummaryDataPoint> getSummaryDataPointsList() {
      if (summaryDataPointsBuilder_ == null) {
        // A read-only view, not a copy, of the current summary list.
        return java.util.Collections.unmodifiableList(summaryDataPoints_);
      } else {
        return summaryDataPointsBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public int getSummaryDataPointsCount() {
      if (summaryDataPointsBuilder_ == null) {
        return summaryDataPoints_.size();
      } else {
        return summaryDataPointsBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public SummaryDataPoint getSummaryDataPoints(int index) {
      if (summaryDataPointsBuilder_ == null) {
        return summaryDataPoints_.get(index);
      } else {
        return summaryDataPointsBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public Builder setSummaryDataPoints(
        int index, SummaryDataPoint value) {
      if (summaryDataPointsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSummaryDataPointsIsMutable();
        // Overwrites an existing position only; index must be below the count.
        summaryDataPoints_.set(index, value);
        onChanged();
      } else {
        summaryDataPointsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public Builder setSummaryDataPoints(
        int index, SummaryDataPoint.Builder builderForValue) {
      if (summaryDataPointsBuilder_ == null) {
        ensureSummaryDataPointsIsMutable();
        // The given builder is built now; the stored point is a snapshot.
        summaryDataPoints_.set(index, builderForValue.build());
        onChanged();
      } else {
        summaryDataPointsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public Builder addSummaryDataPoints(SummaryDataPoint value) {
      if (summaryDataPointsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSummaryDataPointsIsMutable();
        summaryDataPoints_.add(value);
        onChanged();
      } else {
        summaryDataPointsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public Builder addSummaryDataPoints(
        int index, SummaryDataPoint value) {
      if (summaryDataPointsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSummaryDataPointsIsMutable();
        // Inserting at index equal to the count appends at the end.
        summaryDataPoints_.add(index, value);
        onChanged();
      } else {
        summaryDataPointsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public Builder addSummaryDataPoints(
        SummaryDataPoint.Builder builderForValue) {
      if (summaryDataPointsBuilder_ == null) {
        ensureSummaryDataPointsIsMutable();
        summaryDataPoints_.add(builderForValue.build());
        onChanged();
      } else {
        summaryDataPointsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public Builder addSummaryDataPoints(
        int index, SummaryDataPoint.Builder builderForValue) {
      if (summaryDataPointsBuilder_ == null) {
        ensureSummaryDataPointsIsMutable();
        summaryDataPoints_.add(index, builderForValue.build());
        onChanged();
      } else {
        summaryDataPointsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public Builder addAllSummaryDataPoints(
        Iterable<? extends SummaryDataPoint> values) {
      if (summaryDataPointsBuilder_ == null) {
        ensureSummaryDataPointsIsMutable();
        // Appends all values after the existing summary points, keeping their order.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, summaryDataPoints_);
        onChanged();
      } else {
        summaryDataPointsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public Builder clearSummaryDataPoints() {
      if (summaryDataPointsBuilder_ == null) {
        // Back to the immutable empty list with bit 0x8 cleared.
        summaryDataPoints_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000008);
        onChanged();
      } else {
        summaryDataPointsBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public Builder removeSummaryDataPoints(int index) {
      if (summaryDataPointsBuilder_ == null) {
        ensureSummaryDataPointsIsMutable();
        // Later summary points shift left by one.
        summaryDataPoints_.remove(index);
        onChanged();
      } else {
        summaryDataPointsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public SummaryDataPoint.Builder getSummaryDataPointsBuilder(
        int index) {
      // Forces builder mode and returns the live builder of the summary point at index.
      return getSummaryDataPointsFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public SummaryDataPointOrBuilder getSummaryDataPointsOrBuilder(
        int index) {
      if (summaryDataPointsBuilder_ == null) {
        return summaryDataPoints_.get(index);  } else {
        return summaryDataPointsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public List<? extends SummaryDataPointOrBuilder>
         getSummaryDataPointsOrBuilderList() {
      if (summaryDataPointsBuilder_ != null) {
        return summaryDataPointsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(summaryDataPoints_);
      }
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public SummaryDataPoint.Builder addSummaryDataPointsBuilder() {
      // Adds a default summary point at the end and returns its builder.
      return getSummaryDataPointsFieldBuilder().addBuilder(
          SummaryDataPoint.getDefaultInstance());
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public SummaryDataPoint.Builder addSummaryDataPointsBuilder(
        int index) {
      return getSummaryDataPointsFieldBuilder().addBuilder(
          index, SummaryDataPoint.getDefaultInstance());
    }
    /**
     * <pre>
     * The data points with summary value type.
     * </pre>
     *
     * <code>repeated .opentelemetry.proto.metrics.v1.SummaryDataPoint summary_data_points = 5;</code>
     */
    public List<SummaryDataPoint.Builder>
         getSummaryDataPointsBuilderList() {
      return getSummaryDataPointsFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        SummaryDataPoint, SummaryDataPoint.Builder, SummaryDataPointOrBuilder>
        getSummaryDataPointsFieldBuilder() {
      if (summaryDataPointsBuilder_ == null) {
        // Passes ownership bit 0x8 with the list, then nulls the plain field.
        summaryDataPointsBuilder_ = new RepeatedFieldBuilderV3<
            SummaryDataPoint, SummaryDataPoint.Builder, SummaryDataPointOrBuilder>(
                summaryDataPoints_,
                ((bitField0_ & 0x00000008) != 0),
                getParentForChildren(),
                isClean());
        summaryDataPoints_ = null;
      }
      return summaryDataPointsBuilder_;
    }
    /**
     * These overrides only fix the return type. setUnknownFields replaces the whole set, while
     * mergeUnknownFields combines the given set with the existing one.
     */
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:opentelemetry.proto.metrics.v1.Metric)
  }

  // @@protoc_insertion_point(class_scope:opentelemetry.proto.metrics.v1.Metric)
  private static final Metric DEFAULT_INSTANCE;
  static {
    // Built once when the class loads, with empty lists and no descriptor. getDefaultInstance,
    // toBuilder and the early return in mergeFrom all compare against this object by identity.
    DEFAULT_INSTANCE = new Metric();
  }

  public static Metric getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * A single parser shared by all callers. parsePartialFrom runs the private stream constructor,
   * and the static parseFrom methods wrap their extra steps around it.
   */
  private static final Parser<Metric>
      PARSER = new AbstractParser<Metric>() {
    @Override
    public Metric parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new Metric(input, extensionRegistry);
    }
  };

  /**
   * Exposes the same PARSER so code outside this class can parse Metric data, including a Metric
   * nested inside another message.
   */
  public static Parser<Metric> parser() {
    return PARSER;
  }

  @Override
  public Parser<Metric> getParserForType() {
    // Instance-level access to the same shared PARSER, used by code that holds a message but not
    // its class.
    return PARSER;
  }

  @Override
  public Metric getDefaultInstanceForType() {
    // Returns the shared empty instance rather than a new object, so identity checks against
    // DEFAULT_INSTANCE hold.
    return DEFAULT_INSTANCE;
  }

}

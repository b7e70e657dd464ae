package io.opentelemetry.proto.metrics.v1;

/**
 * Read-only view shared by a Point message and its builder, so callers can read either one without
 * building. Message getters return the default instance when the field is unset; use the
 * has-methods to tell the difference.
 */
public interface PointOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    /**
     * <code>.google.protobuf.Timestamp start_timestamp = 1;</code>
     *
     * @return Whether the startTimestamp field is set.
     */
    boolean hasStartTimestamp();

    /**
     * <code>.google.protobuf.Timestamp start_timestamp = 1;</code>
     *
     * @return The startTimestamp.
     */
    com.google.protobuf.Timestamp getStartTimestamp();

    /**
     * <code>.google.protobuf.Timestamp start_timestamp = 1;</code>
     */
    com.google.protobuf.TimestampOrBuilder getStartTimestampOrBuilder();

    /**
     * <code>.google.protobuf.Timestamp timestamp = 2;</code>
     *
     * @return Whether the timestamp field is set.
     */
    boolean hasTimestamp();

    /**
     * <code>.google.protobuf.Timestamp timestamp = 2;</code>
     *
     * @return The timestamp.
     */
    com.google.protobuf.Timestamp getTimestamp();

    /**
     * <code>.google.protobuf.Timestamp timestamp = 2;</code>
     */
    com.google.protobuf.TimestampOrBuilder getTimestampOrBuilder();

    /**
     * <code>int64 int64_value = 3;</code>
     *
     * @return The int64Value.
     */
    long getInt64Value();

    /**
     * <code>double double_value = 4;</code>
     *
     * @return The doubleValue.
     */
    double getDoubleValue();

    /**
     * <code>.opentelemetry.proto.metrics.v1.HistogramValue histogram_value = 5;</code>
     *
     * @return Whether the histogramValue field is set.
     */
    boolean hasHistogramValue();

    /**
     * <code>.opentelemetry.proto.metrics.v1.HistogramValue histogram_value = 5;</code>
     *
     * @return The histogramValue.
     */
    HistogramValue getHistogramValue();

    /**
     * <code>.opentelemetry.proto.metrics.v1.HistogramValue histogram_value = 5;</code>
     */
    HistogramValueOrBuilder getHistogramValueOrBuilder();

    /**
     * <code>.opentelemetry.proto.metrics.v1.SummaryValue summary_value = 6;</code>
     *
     * @return Whether the summaryValue field is set.
     */
    boolean hasSummaryValue();

    /**
     * <code>.opentelemetry.proto.metrics.v1.SummaryValue summary_value = 6;</code>
     *
     * @return The summaryValue.
     */
    SummaryValue getSummaryValue();

    /**
     * <code>.opentelemetry.proto.metrics.v1.SummaryValue summary_value = 6;</code>
     */
    SummaryValueOrBuilder getSummaryValueOrBuilder();

    /**
     * This is the only way to know which value member is set. getInt64Value and getDoubleValue
     * have no has-method, so a stored 0 and an unset value both read as 0.
     */
    Point.ValueCase getValueCase();
}

package io.opentelemetry.proto.metrics.v1;

import com.google.protobuf.MessageOrBuilder;

import io.opentelemetry.proto.common.v1.StringKeyValue;
import io.opentelemetry.proto.common.v1.StringKeyValueOrBuilder;

/**
 * Read-only view of a summary data point, implemented by both the message and its builder, so code
 * can read either without building first. Indexed getters accept 0 up to the matching count minus
 * one; for example, with getLabelsCount() returning 3, getLabels(2) is the last label. The
 * OrBuilder list variants expose the elements in the same order without requiring each one to be
 * built. Unset scalar fields read as 0, which for timestamps means unspecified.
 */
public interface SummaryDataPointOrBuilder extends
    MessageOrBuilder {

  /**
   * <pre>
   * The set of labels that uniquely identify this timeseries.
   * </pre>
   */
  java.util.List<StringKeyValue> 
      getLabelsList();
  /**
   * <pre>
   * The set of labels that uniquely identify this timeseries.
   * </pre>
   */
  StringKeyValue getLabels(int index);
  /**
   * <pre>
   * The set of labels that uniquely identify this timeseries.
   * </pre>
   */
  int getLabelsCount();
  /**
   * <pre>
   * The set of labels that uniquely identify this timeseries.
   * </pre>
   */
  java.util.List<? extends StringKeyValueOrBuilder> 
      getLabelsOrBuilderList();
  /**
   * <pre>
   * The set of labels that uniquely identify this timeseries.
   * </pre>
   */
  StringKeyValueOrBuilder getLabelsOrBuilder(
      int index);

  /**
   * <pre>
   * start_time_unix_nano is the last time when the aggregation value was reset
   * to "zero". For some metric types this is ignored, see data types for more
   * details.
   *
   * The aggregation value is over the time interval (start_time_unix_nano,
   * time_unix_nano].
   *
   * Value of 0 indicates that the timestamp is unspecified. In that case the
   * timestamp may be decided by the backend.
   * </pre>
   */
  long getStartTimeUnixNano();

  /**
   * <pre>
   * time_unix_nano is the moment when this value is recorded.
   * Value of 0 indicates that the timestamp is unspecified. In that case the
   * timestamp may be decided by the backend.
   * </pre>
   */
  long getTimeUnixNano();

  /**
   * <pre>
   * count is the number of values in the population. Must be non-negative.
   * </pre>
   */
  long getCount();

  /**
   * <pre>
   * sum is the sum of the values in the population. If count is zero then this
   * field must be zero.
   * </pre>
   */
  double getSum();

  /**
   * <pre>
   * A list representing values of specific percentiles.
   * </pre>
   */
  java.util.List<SummaryDataPoint.ValueAtPercentile> 
      getPercentileValuesList();
  /**
   * <pre>
   * A list representing values of specific percentiles.
   * </pre>
   */
  SummaryDataPoint.ValueAtPercentile getPercentileValues(int index);
  /**
   * <pre>
   * A list representing values of specific percentiles.
   * </pre>
   */
  int getPercentileValuesCount();
  /**
   * <pre>
   * A list representing values of specific percentiles.
   * </pre>
   */
  java.util.List<? extends SummaryDataPoint.ValueAtPercentileOrBuilder> 
      getPercentileValuesOrBuilderList();
  /**
   * <pre>
   * A list representing values of specific percentiles.
   * </pre>
   */
  SummaryDataPoint.ValueAtPercentileOrBuilder getPercentileValuesOrBuilder(
      int index);
}

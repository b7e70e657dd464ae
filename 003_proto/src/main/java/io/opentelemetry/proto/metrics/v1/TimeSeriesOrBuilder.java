package io.opentelemetry.proto.metrics.v1;

/**
 * Read-only view shared by a TimeSeries message and its builder. The list getters return an empty
 * list when there are no entries. Indexed getters follow list indexing, so an index outside 0 to
 * count minus 1 fails. The OrBuilder lists allow reading builder elements without building them.
 */
public interface TimeSeriesOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    /**
     * <code>repeated .opentelemetry.proto.metrics.v1.LabelValue label_values = 1;</code>
     */
    java.util.List<LabelValue>
    getLabelValuesList();

    /**
     * <code>repeated .opentelemetry.proto.metrics.v1.LabelValue label_values = 1;</code>
     */
    LabelValue getLabelValues(int index);

    /**
     * <code>repeated .opentelemetry.proto.metrics.v1.LabelValue label_values = 1;</code>
     */
    int getLabelValuesCount();

    /**
     * <code>repeated .opentelemetry.proto.metrics.v1.LabelValue label_values = 1;</code>
     */
    java.util.List<? extends LabelValueOrBuilder>
    getLabelValuesOrBuilderList();

    /**
     * <code>repeated .opentelemetry.proto.metrics.v1.LabelValue label_values = 1;</code>
     */
    LabelValueOrBuilder getLabelValuesOrBuilder(
            int index);

    /**
     * <code>repeated .opentelemetry.proto.metrics.v1.Point points = 2;</code>
     */
    java.util.List<Point>
    getPointsList();

    /**
     * <code>repeated .opentelemetry.proto.metrics.v1.Point points = 2;</code>
     */
    Point getPoints(int index);

    /**
     * <code>repeated .opentelemetry.proto.metrics.v1.Point points = 2;</code>
     */
    int getPointsCount();

    /**
     * <code>repeated .opentelemetry.proto.metrics.v1.Point points = 2;</code>
     */
    java.util.List<? extends PointOrBuilder>
    getPointsOrBuilderList();

    /**
     * <code>repeated .opentelemetry.proto.metrics.v1.Point points = 2;</code>
     */
    PointOrBuilder getPointsOrBuilder(
            int index);
}

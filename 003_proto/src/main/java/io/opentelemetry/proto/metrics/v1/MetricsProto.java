/*
 * Holds the runtime schema for the metrics message types and registers no extensions. The static
 * initializer builds one file descriptor from serialized data plus three dependency descriptors.
 * An anonymous assigner captures that descriptor into a private field. The initializer then reads
 * each top-level and nested message descriptor out of it and pairs each one with a field accessor
 * table. The steps run in a fixed order: the file descriptor must exist before getDescriptor() is
 * read, and a parent message descriptor must be set before its nested types are looked up.
 */
package io.opentelemetry.proto.metrics.v1;

/**
 * Has only static members, so the class itself carries no per-instance state.
 */
public final class MetricsProto {
    /**
     * The private constructor stops anyone from creating an instance; callers use the static
     * getDescriptor() and registerAllExtensions methods.
     */
    private MetricsProto() {
    }

    /**
     * The body is empty, so calling this leaves the registry unchanged.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Forwards to the Lite overload and so is also a no-op.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistry registry) {
        // The cast selects the ExtensionRegistryLite overload. Without it, the call would resolve
        // to this same method and recurse until the stack overflows.
        registerAllExtensions(
                (com.google.protobuf.ExtensionRegistryLite) registry);
    }

    /**
     * Each message type, nested ones included, gets a descriptor and accessor table pair of
     * fields. They are static final and package-private, and each is assigned exactly once in the
     * static initializer below.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_Metric_descriptor;
    /**
     * Each FieldAccessorTable binds one message descriptor to camel-case field names, so protobuf
     * reflection can reach that message's fields by name.
     */
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_Metric_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_MetricDescriptor_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_MetricDescriptor_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_TimeSeries_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_TimeSeries_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_LabelValue_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_LabelValue_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_Point_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_Point_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_HistogramValue_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_HistogramValue_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_HistogramValue_BucketOptions_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_HistogramValue_BucketOptions_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_HistogramValue_BucketOptions_Explicit_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_HistogramValue_BucketOptions_Explicit_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_Exemplar_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_Exemplar_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_Exemplar_AttachmentsEntry_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_Exemplar_AttachmentsEntry_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_SummaryValue_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_SummaryValue_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_SummaryValue_Snapshot_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_SummaryValue_Snapshot_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_opentelemetry_proto_metrics_v1_SummaryValue_Snapshot_ValueAtPercentile_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_opentelemetry_proto_metrics_v1_SummaryValue_Snapshot_ValueAtPercentile_fieldAccessorTable;

    /**
     * Returns the descriptor that the assigner callback stored while the static initializer ran.
     * The Java class-initialization rules make that assignment visible before any outside caller
     * can reach this method.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        // The static initializer also calls this method itself, and only after
        // internalBuildGeneratedFileFrom has run the assigner; an earlier call would return null.
        return descriptor;
    }

    /**
     * This field cannot be final because it is assigned inside the anonymous assigner's method
     * rather than directly in the static block.
     */
    private static com.google.protobuf.Descriptors.FileDescriptor
            descriptor;

    static {
        // The library joins these string pieces and treats the result as the serialized descriptor
        // bytes. The text is opaque data, so any edit changes the encoded schema that every lookup
        // below depends on.
        String[] descriptorData = {
                "\n,opentelemetry/proto/metrics/v1/metrics.p" +
                        "roto\022\036opentelemetry.proto.metrics.v1\032\037go" +
                        "ogle/protobuf/timestamp.proto\032\036google/pr" +
                        "otobuf/wrappers.proto\032.opentelemetry/pro" +
                        "to/resource/v1/resource.proto\"\322\001\n\006Metric" +
                        "\022K\n\021metric_descriptor\030\001 \001(\01320.opentelemet" +
                        "ry.proto.metrics.v1.MetricDescriptor\022>\n\n" +
                        "timeseries\030\002 \003(\0132*.opentelemetry.proto.m" +
                        "etrics.v1.TimeSeries\022;\n\010resource\030\003 \001(\0132)" +
                        ".opentelemetry.proto.resource.v1.Resourc" +
                        "e\"\274\002\n\020MetricDescriptor\022\014\n\004name\030\001 \001(\t\022\023\n\013" +
                        "description\030\002 \001(\t\022\014\n\004unit\030\003 \001(\t\022C\n\004type\030" +
                        "\004 \001(\01625.opentelemetry.proto.metrics.v1.M" +
                        "etricDescriptor.Type\022\022\n\nlabel_keys\030\005 \003(\t" +
                        "\"\235\001\n\004Type\022\017\n\013UNSPECIFIED\020\000\022\017\n\013GAUGE_INT6" +
                        "4\020\001\022\020\n\014GAUGE_DOUBLE\020\002\022\023\n\017GAUGE_HISTOGRAM" +
                        "\020\003\022\021\n\rCOUNTER_INT64\020\004\022\022\n\016COUNTER_DOUBLE\020\005" +
                        "\022\030\n\024CUMULATIVE_HISTOGRAM\020\006\022\013\n\007SUMMARY\020\007\"" +
                        "\205\001\n\nTimeSeries\022@\n\014label_values\030\001 \003(\0132*." +
                        "opentelemetry.proto.metrics.v1.LabelValu" +
                        "e\0225\n\006points\030\002 \003(\0132%.opentelemetry.proto." +
                        "metrics.v1.Point\".\n\nLabelValue\022\r\n\005value" +
                        "\030\001 \001(\t\022\021\n\thas_value\030\002 \001(\b\"\265\002\n\005Point\0223\n\017s" +
                        "tart_timestamp\030\001 \001(\0132\032.google.protobuf.T" +
                        "imestamp\022-\n\ttimestamp\030\002 \001(\0132\032.google.pro" +
                        "tobuf.Timestamp\022\025\n\013int64_value\030\003 \001(\003H\000\022\026" +
                        "\n\014double_value\030\004 \001(\001H\000\022I\n\017histogram_valu" +
                        "e\030\005 \001(\0132..opentelemetry.proto.metrics.v1" +
                        ".HistogramValueH\000\022E\n\rsummary_value\030\006 \001(\013" +
                        "2,.opentelemetry.proto.metrics.v1.Summar" +
                        "yValueH\000B\007\n\005value\"\254\005\n\016HistogramValue\022\r\n\005" +
                        "count\030\001 \001(\003\022\013\n\003sum\030\002 \001(\001\022T\n\016bucket_options" +
                        "\030\003 \001(\0132<.opentelemetry.proto.metrics.v1." +
                        "HistogramValue.BucketOptions\022F\n\007bucket" +
                        "s\030\004 \003(\01325.opentelemetry.proto.metrics.v1" +
                        ".HistogramValue.Bucket\032\216\001\n\rBucketOptions" +
                        "\022Y\n\010explicit\030\001 \001(\0132E.opentelemetry.proto" +
                        ".metrics.v1.HistogramValue.BucketOptions" +
                        ".ExplicitH\000\032\032\n\010Explicit\022\016\n\006bounds\030\001 \003(\001" +
                        "B\006\n\004type\032\316\002\n\006Bucket\022\r\n\005count\030\001 \001(\003\022P\n\010ex" +
                        "emplar\030\002 \001(\0132>.opentelemetry.proto.metri" +
                        "cs.v1.HistogramValue.Bucket.Exemplar\032\342\001\n" +
                        "\010Exemplar\022\r\n\005value\030\001 \001(\001\022-\n\ttimestamp\030\002 " +
                        "\001(\0132\032.google.protobuf.Timestamp\022d\n\013attach" +
                        "ments\030\003 \003(\0132O.opentelemetry.proto.metrics" +
                        ".v1.HistogramValue.Bucket.Exemplar.Attac" +
                        "hmentsEntry\0322\n\020AttachmentsEntry\022\013\n\003key\030\001 " +
                        "\001(\t\022\r\n\005value\030\002 \001(\t:\0028\001\"\256\003\n\014SummaryValue\022*" +
                        "\n\005count\030\001 \001(\0132\033.google.protobuf.Int64Valu" +
                        "e\022)\n\003sum\030\002 \001(\0132\034.google.protobuf.DoubleV" +
                        "alue\022G\n\010snapshot\030\003 \001(\01325.opentelemetry.p" +
                        "roto.metrics.v1.SummaryValue.Snapshot\032\375\001" +
                        "\n\010Snapshot\022*\n\005count\030\001 \001(\0132\033.google.proto" +
                        "buf.Int64Value\022)\n\003sum\030\002 \001(\0132\034.google.pro" +
                        "tobuf.DoubleValue\022b\n\021percentile_values\030\003" +
                        " \003(\0132G.opentelemetry.proto.metrics.v1.Su" +
                        "mmaryValue.Snapshot.ValueAtPercentile\0326\n" +
                        "\021ValueAtPercentile\022\022\n\npercentile\030\001 \001(\001\022\r" +
                        "\n\005value\030\002 \001(\001B3\n!io.opentelemetry.proto." +
                        "metrics.v1B\014MetricsProtoP\001b\006proto3"
        };
        // The library calls this callback once with the built root descriptor; the callback is the
        // only place the descriptor field is written.
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    // Receives the fully cross-linked file descriptor after the dependency
                    // descriptors have been resolved.
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            com.google.protobuf.Descriptors.FileDescriptor root) {
                        // Stores the root so that getDescriptor() works for the index lookups that
                        // follow in the static block.
                        descriptor = root;
                        // Returning null means no extension registry is supplied, so the library
                        // does not re-parse the descriptor with extensions.
                        return null;
                    }
                };
        // Builds the file descriptor and invokes the assigner synchronously. The dependency array
        // lists the Timestamp, wrappers and Resource descriptors, and getting them here
        // initializes those classes first so cross-file message references can be linked.
        com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[]{
                                com.google.protobuf.TimestampProto.getDescriptor(),
                                com.google.protobuf.WrappersProto.getDescriptor(),
                                io.opentelemetry.proto.resource.v1.ResourceProto.getDescriptor(),
                        }, assigner);
        // Top-level messages are indexed in their order within the serialized data: Metric is 0,
        // and each following type takes the next index. A wrong index silently binds a field to a
        // different message.
        internal_static_opentelemetry_proto_metrics_v1_Metric_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // Names must follow the message's field declaration order. Protobuf reflection forms
        // accessor names from them, so MetricDescriptor maps to getMetricDescriptor and the
        // matching builder setters.
        internal_static_opentelemetry_proto_metrics_v1_Metric_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_Metric_descriptor,
                new String[]{"MetricDescriptor", "Timeseries", "Resource",});
        // Index 1 is the next top-level message after Metric.
        internal_static_opentelemetry_proto_metrics_v1_MetricDescriptor_descriptor =
                getDescriptor().getMessageTypes().get(1);
        // Five names for five fields, including the Type enum field and the repeated LabelKeys.
        internal_static_opentelemetry_proto_metrics_v1_MetricDescriptor_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_MetricDescriptor_descriptor,
                new String[]{"Name", "Description", "Unit", "Type", "LabelKeys",});
        // Index 2 follows the order of the serialized data.
        internal_static_opentelemetry_proto_metrics_v1_TimeSeries_descriptor =
                getDescriptor().getMessageTypes().get(2);
        // Both entries are repeated message fields, so reflection exposes them as lists.
        internal_static_opentelemetry_proto_metrics_v1_TimeSeries_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_TimeSeries_descriptor,
                new String[]{"LabelValues", "Points",});
        // Index 3 follows the order of the serialized data.
        internal_static_opentelemetry_proto_metrics_v1_LabelValue_descriptor =
                getDescriptor().getMessageTypes().get(3);
        // The Value string is paired with a separate HasValue flag.
        internal_static_opentelemetry_proto_metrics_v1_LabelValue_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_LabelValue_descriptor,
                new String[]{"Value", "HasValue",});
        // Index 4 follows the order of the serialized data.
        internal_static_opentelemetry_proto_metrics_v1_Point_descriptor =
                getDescriptor().getMessageTypes().get(4);
        // The two timestamps come first, then the four value fields, then the trailing "Value",
        // which names the oneof that ValueCase reports on.
        internal_static_opentelemetry_proto_metrics_v1_Point_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_Point_descriptor,
                new String[]{"StartTimestamp", "Timestamp", "Int64Value", "DoubleValue", "HistogramValue", "SummaryValue", "Value",});
        // Index 5 follows the order of the serialized data. Its nested types are resolved next,
        // before the top-level lookup resumes at index 6.
        internal_static_opentelemetry_proto_metrics_v1_HistogramValue_descriptor =
                getDescriptor().getMessageTypes().get(5);
        // Count and Sum come first, then the nested BucketOptions message and the repeated Buckets
        // list.
        internal_static_opentelemetry_proto_metrics_v1_HistogramValue_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_HistogramValue_descriptor,
                new String[]{"Count", "Sum", "BucketOptions", "Buckets",});
        // Nested types come from the parent's own descriptor rather than from the file's list, so
        // this line must run after the HistogramValue descriptor has been assigned. Index 0 is its
        // first nested message.
        internal_static_opentelemetry_proto_metrics_v1_HistogramValue_BucketOptions_descriptor =
                internal_static_opentelemetry_proto_metrics_v1_HistogramValue_descriptor.getNestedTypes().get(0);
        // The list has one field name plus a trailing name. Following the same fields-then-oneofs
        // layout described for Point, Type names a oneof.
        internal_static_opentelemetry_proto_metrics_v1_HistogramValue_BucketOptions_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_HistogramValue_BucketOptions_descriptor,
                new String[]{"Explicit", "Type",});
        // The lookup goes one level deeper, through BucketOptions, so it depends on the line just
        // above having run.
        internal_static_opentelemetry_proto_metrics_v1_HistogramValue_BucketOptions_Explicit_descriptor =
                internal_static_opentelemetry_proto_metrics_v1_HistogramValue_BucketOptions_descriptor.getNestedTypes().get(0);
        // A single repeated Bounds field.
        internal_static_opentelemetry_proto_metrics_v1_HistogramValue_BucketOptions_Explicit_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_HistogramValue_BucketOptions_Explicit_descriptor,
                new String[]{"Bounds",});
        // Index 1 among HistogramValue's nested types, which makes Bucket the sibling after
        // BucketOptions.
        internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_descriptor =
                internal_static_opentelemetry_proto_metrics_v1_HistogramValue_descriptor.getNestedTypes().get(1);
        // Exemplar is a singular nested message field of Bucket.
        internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_descriptor,
                new String[]{"Count", "Exemplar",});
        // Exemplar is nested under Bucket, so Bucket's descriptor must already be set.
        internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_Exemplar_descriptor =
                internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_descriptor.getNestedTypes().get(0);
        // Attachments appears as a field name here, and its entries are described by the nested
        // AttachmentsEntry type resolved next.
        internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_Exemplar_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_Exemplar_descriptor,
                new String[]{"Value", "Timestamp", "Attachments",});
        // The entry type sits at index 0 under Exemplar, so this is the fourth nesting level
        // reached in this chain.
        internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_Exemplar_AttachmentsEntry_descriptor =
                internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_Exemplar_descriptor.getNestedTypes().get(0);
        // Key and Value are the two fields of each attachment entry.
        internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_Exemplar_AttachmentsEntry_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_HistogramValue_Bucket_Exemplar_AttachmentsEntry_descriptor,
                new String[]{"Key", "Value",});
        // The lookup returns to the file's top-level list at index 6, because the nested types
        // looked up above do not take positions in getMessageTypes().
        internal_static_opentelemetry_proto_metrics_v1_SummaryValue_descriptor =
                getDescriptor().getMessageTypes().get(6);
        // Count, Sum and the nested Snapshot message, in declaration order.
        internal_static_opentelemetry_proto_metrics_v1_SummaryValue_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_SummaryValue_descriptor,
                new String[]{"Count", "Sum", "Snapshot",});
        // Resolved from SummaryValue's descriptor, which was assigned just above.
        internal_static_opentelemetry_proto_metrics_v1_SummaryValue_Snapshot_descriptor =
                internal_static_opentelemetry_proto_metrics_v1_SummaryValue_descriptor.getNestedTypes().get(0);
        // The same Count and Sum names as the parent, plus the repeated PercentileValues list.
        internal_static_opentelemetry_proto_metrics_v1_SummaryValue_Snapshot_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_SummaryValue_Snapshot_descriptor,
                new String[]{"Count", "Sum", "PercentileValues",});
        // Nested inside Snapshot, so Snapshot's descriptor has to be set first.
        internal_static_opentelemetry_proto_metrics_v1_SummaryValue_Snapshot_ValueAtPercentile_descriptor =
                internal_static_opentelemetry_proto_metrics_v1_SummaryValue_Snapshot_descriptor.getNestedTypes().get(0);
        // Each entry pairs a percentile with its value.
        internal_static_opentelemetry_proto_metrics_v1_SummaryValue_Snapshot_ValueAtPercentile_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_opentelemetry_proto_metrics_v1_SummaryValue_Snapshot_ValueAtPercentile_descriptor,
                new String[]{"Percentile", "Value",});
        // By this point the dependency classes are already initialized from the array passed
        // above. These calls return the existing descriptors, and their results are not used.
        com.google.protobuf.TimestampProto.getDescriptor();
        // Like the call above, this returns the wrappers descriptor that is already built.
        com.google.protobuf.WrappersProto.getDescriptor();
        // Like the calls above, this returns the Resource descriptor that is already built.
        io.opentelemetry.proto.resource.v1.ResourceProto.getDescriptor();
    }
}

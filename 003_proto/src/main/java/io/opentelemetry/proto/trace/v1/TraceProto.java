/*
 * Builds the protobuf file descriptor for the trace schema once, when the class loads, from a
 * serialized form held as string chunks, and links it against the timestamp, wrapper and resource
 * descriptors it depends on. The static initializer then walks that descriptor by position. It
 * picks top-level message types with getMessageTypes and nested ones with getNestedTypes, and
 * stores each one in a package-visible field next to a FieldAccessorTable of camel-case field
 * names. Code in other classes sees these fields only after the whole static block has finished,
 * because Java completes class initialization before any outside access. getDescriptor exposes the
 * root descriptor, and both registerAllExtensions overloads leave the registry unchanged.
 */
package io.opentelemetry.proto.trace.v1;

/**
 * Holds only static state and static methods; the private constructor below keeps it from being
 * instantiated.
 */
public final class TraceProto {
  private TraceProto() {}

  /**
   * The body is empty, so no extensions are registered and the registry passed in is left as it
   * was.
   */
  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {}

  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
    // The cast is what sends this call to the Lite overload. Without it, overload resolution would
    // pick this same method again and recurse until the stack overflows.
    registerAllExtensions((com.google.protobuf.ExtensionRegistryLite) registry);
  }

  /**
   * Each descriptor and accessor-table pair below is package-private, static and final, and is
   * assigned exactly once in the static block. Its value depends on the position of its message
   * type in the parsed descriptor.
   */
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_opentelemetry_proto_trace_v1_Span_descriptor;
  /**
   * Only names are stored at construction; the library binds them to actual message and builder
   * classes when ensureFieldAccessorsInitialized is called on the table.
   */
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_opentelemetry_proto_trace_v1_Span_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_opentelemetry_proto_trace_v1_Span_Tracestate_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_opentelemetry_proto_trace_v1_Span_Tracestate_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_opentelemetry_proto_trace_v1_Span_Tracestate_Entry_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_opentelemetry_proto_trace_v1_Span_Tracestate_Entry_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_opentelemetry_proto_trace_v1_Span_Attributes_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_opentelemetry_proto_trace_v1_Span_Attributes_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_opentelemetry_proto_trace_v1_Span_Attributes_AttributeMapEntry_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_opentelemetry_proto_trace_v1_Span_Attributes_AttributeMapEntry_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_opentelemetry_proto_trace_v1_Span_TimedEvent_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_opentelemetry_proto_trace_v1_Span_TimedEvent_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_opentelemetry_proto_trace_v1_Span_TimedEvent_Event_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_opentelemetry_proto_trace_v1_Span_TimedEvent_Event_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_opentelemetry_proto_trace_v1_Span_TimedEvents_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_opentelemetry_proto_trace_v1_Span_TimedEvents_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_opentelemetry_proto_trace_v1_Span_Link_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_opentelemetry_proto_trace_v1_Span_Link_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_opentelemetry_proto_trace_v1_Span_Links_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_opentelemetry_proto_trace_v1_Span_Links_fieldAccessorTable;
  /**
   * Status and AttributeValue are top-level message types, so their descriptors come from
   * getMessageTypes rather than from the nested types of Span.
   */
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_opentelemetry_proto_trace_v1_Status_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_opentelemetry_proto_trace_v1_Status_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_opentelemetry_proto_trace_v1_AttributeValue_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_opentelemetry_proto_trace_v1_AttributeValue_fieldAccessorTable;

  /**
   * Never returns null to outside callers, because calling this static method first triggers class
   * initialization, and that sets the field through the assigner. Inside the static block it is
   * only called after internalBuildGeneratedFileFrom has returned.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }

  /**
   * Not final, because it is assigned from inside the anonymous assigner class, and Java does not
   * allow a static final field to be assigned there.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor descriptor;

  static {
    // The chunks are joined into one string, and each character is read back as a byte of a
    // serialized FileDescriptorProto. Editing any escape sequence changes those bytes and can make
    // parsing fail when the class loads.
    String[] descriptorData = {
      "\n(opentelemetry/proto/trace/v1/trace.pro"
          + "to\022\034opentelemetry.proto.trace.v1\032\037google"
          + "/protobuf/timestamp.proto\032\036google/protob"
          + "uf/wrappers.proto\032.opentelemetry/proto/r"
          + "esource/v1/resource.proto\"\302\r\n\004Span\022\020\n\010t"
          + "race_id\030\001 \001(\014\022\017\n\007span_id\030\002 \001(\014\022A\n\ntrace"
          + "state\030\003 \001(\0132-.opentelemetry.proto.trace."
          + "v1.Span.Tracestate\022\026\n\016parent_span_id\030\004 "
          + "\001(\014\022;\n\010resource\030\005 \001(\0132).opentelemetry.pr"
          + "oto.resource.v1.Resource\022\014\n\004name\030\006 \001(\t\0229"
          + "\n\004kind\030\007 \001(\0162+.opentelemetry.proto.trace"
          + ".v1.Span.SpanKind\022.\n\nstart_time\030\010 \001(\0132\032."
          + "google.protobuf.Timestamp\022,\n\010end_time\030\t "
          + "\001(\0132\032.google.protobuf.Timestamp\022A\n\nattri"
          + "butes\030\n \001(\0132-.opentelemetry.proto.trace."
          + "v1.Span.Attributes\022C\n\013time_events\030\013 \001(\0132"
          + "..opentelemetry.proto.trace.v1.Span.Timed"
          + "Events\0227\n\005links\030\014 \001(\0132(.opentelemetry.pr"
          + "oto.trace.v1.Span.Links\0224\n\006status\030\r \001(\0132"
          + "$.opentelemetry.proto.trace.v1.Status\0226\n"
          + "\020child_span_count\030\016 \001(\0132\034.google.protobu"
          + "f.UInt32Value\032w\n\nTracestate\022D\n\007entries\030\001"
          + " \003(\01323.opentelemetry.proto.trace.v1.Span"
          + ".Tracestate.Entry\032#\n\005Entry\022\013\n\003key\030\001 \001(\t\022"
          + "\r\n\005value\030\002 \001(\t\032\351\001\n\nAttributes\022V\n\rattribu"
          + "te_map\030\001 \003(\0132?.opentelemetry.proto.trace"
          + ".v1.Span.Attributes.AttributeMapEntry\022 \n"
          + "\030dropped_attributes_count\030\002 \001(\005\032a\n\021Attri"
          + "buteMapEntry\022\013\n\003key\030\001 \001(\t\022;\n\005value\030\002 \001(\013"
          + "2,.opentelemetry.proto.trace.v1.Attribute"
          + "Value:\0028\001\032\324\001\n\nTimedEvent\022(\n\004time\030\001 \001(\0132\032."
          + "google.protobuf.Timestamp\022B\n\005event\030\002 \001(\013"
          + "23.opentelemetry.proto.trace.v1.Span.Time"
          + "dEvent.Event\032X\n\005Event\022\014\n\004name\030\001 \001(\t\022A\n\na"
          + "ttributes\030\002 \001(\0132-.opentelemetry.proto.tr"
          + "ace.v1.Span.Attributes\032u\n\013TimedEvents\022B\n"
          + "\013timed_event\030\001 \003(\0132-.opentelemetry.proto"
          + ".trace.v1.Span.TimedEvent\022\"\n\032dropped_tim"
          + "ed_events_count\030\002 \001(\005\032\257\001\n\004Link\022\020\n\010trace_"
          + "id\030\001 \001(\014\022\017\n\007span_id\030\002 \001(\014\022A\n\ntracestate\030"
          + "\003 \001(\0132-.opentelemetry.proto.trace.v1.Spa"
          + "n.Tracestate\022A\n\nattributes\030\004 \001(\0132-.opent"
          + "elemetry.proto.trace.v1.Span.Attributes\032"
          + "[\n\005Links\0225\n\004link\030\001 \003(\0132\'.opentelemetry.p"
          + "roto.trace.v1.Span.Link\022\033\n\023dropped_links"
          + "_count\030\002 \001(\005\"g\n\010SpanKind\022\031\n\025SPAN_KIND_UN"
          + "SPECIFIED\020\000\022\014\n\010INTERNAL\020\001\022\n\n\006SERVER\020\002\022\n\n"
          + "\006CLIENT\020\003\022\014\n\010PRODUCER\020\004\022\014\n\010CONSUMER\020\005\"\'"
          + "\n\006Status\022\014\n\004code\030\001 \001(\005\022\017\n\007message\030\002 \001(\t"
          + "\"t\n\016AttributeValue\022\026\n\014string_value\030\001 \001(\t"
          + "H\000\022\023\n\tint_value\030\002 \001(\003H\000\022\024\n\nbool_value\030\003"
          + " \001(\010H\000\022\026\n\014double_value\030\004 \001(\001H\000B\007\n\005value"
          + "B/\n\037io.opentelemetry.proto.trace.v1B\nTra"
          + "ceProtoP\001b\006proto3"
    };
    // The library calls assignDescriptors with the freshly built root; that callback is the only
    // path by which the descriptor field gets set.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          @java.lang.Override
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            // Must happen before any getDescriptor call in this block. Every lookup below reads
            // this field, and without the assignment they would dereference null.
            descriptor = root;
            // Returning null tells the library that no extension registry is needed to re-parse
            // the descriptor data.
            return null;
          }
        };
    // Parses the data, resolves its references against the listed dependency descriptors, then
    // invokes the assigner. A failure here is thrown out of the static initializer, so the class
    // fails to load and every later use of it fails too.
    com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
        descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.TimestampProto.getDescriptor(),
          com.google.protobuf.WrappersProto.getDescriptor(),
          io.opentelemetry.proto.resource.v1.ResourceProto.getDescriptor(),
        },
        assigner);
    // Index 0 is the first top-level message type in declaration order within the serialized
    // descriptor. Reordering the types there would silently pair these fields with the wrong
    // messages.
    internal_static_opentelemetry_proto_trace_v1_Span_descriptor =
        getDescriptor().getMessageTypes().get(0);
    // The library reads these names by position: the name at index i is used for the descriptor
    // field at index i. The list therefore has to follow the field declaration order, not field
    // numbers or alphabetical order.
    internal_static_opentelemetry_proto_trace_v1_Span_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_opentelemetry_proto_trace_v1_Span_descriptor,
            new String[] {
              "TraceId",
              "SpanId",
              "Tracestate",
              "ParentSpanId",
              "Resource",
              "Name",
              "Kind",
              "StartTime",
              "EndTime",
              "Attributes",
              "TimeEvents",
              "Links",
              "Status",
              "ChildSpanCount",
            });
    // Nested types are also indexed in declaration order. The Span children are read at positions
    // 0 through 5 below, and each index must match its place in the descriptor.
    internal_static_opentelemetry_proto_trace_v1_Span_Tracestate_descriptor =
        internal_static_opentelemetry_proto_trace_v1_Span_descriptor.getNestedTypes().get(0);
    internal_static_opentelemetry_proto_trace_v1_Span_Tracestate_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_opentelemetry_proto_trace_v1_Span_Tracestate_descriptor,
            new String[] {
              "Entries",
            });
    // A second level of nesting: the first type declared inside the Tracestate descriptor, not
    // inside Span.
    internal_static_opentelemetry_proto_trace_v1_Span_Tracestate_Entry_descriptor =
        internal_static_opentelemetry_proto_trace_v1_Span_Tracestate_descriptor
            .getNestedTypes()
            .get(0);
    internal_static_opentelemetry_proto_trace_v1_Span_Tracestate_Entry_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_opentelemetry_proto_trace_v1_Span_Tracestate_Entry_descriptor,
            new String[] {
              "Key",
              "Value",
            });
    // Position 1 among the nested types of Span; the descriptor at position 0 was taken above for
    // Tracestate.
    internal_static_opentelemetry_proto_trace_v1_Span_Attributes_descriptor =
        internal_static_opentelemetry_proto_trace_v1_Span_descriptor.getNestedTypes().get(1);
    internal_static_opentelemetry_proto_trace_v1_Span_Attributes_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_opentelemetry_proto_trace_v1_Span_Attributes_descriptor,
            new String[] {
              "AttributeMap",
              "DroppedAttributesCount",
            });
    // The first nested type of the Attributes descriptor. Its table lists Key then Value, so the
    // descriptor fields must appear in that order.
    internal_static_opentelemetry_proto_trace_v1_Span_Attributes_AttributeMapEntry_descriptor =
        internal_static_opentelemetry_proto_trace_v1_Span_Attributes_descriptor
            .getNestedTypes()
            .get(0);
    internal_static_opentelemetry_proto_trace_v1_Span_Attributes_AttributeMapEntry_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_opentelemetry_proto_trace_v1_Span_Attributes_AttributeMapEntry_descriptor,
            new String[] {
              "Key",
              "Value",
            });
    // Position 2 among the nested types of Span.
    internal_static_opentelemetry_proto_trace_v1_Span_TimedEvent_descriptor =
        internal_static_opentelemetry_proto_trace_v1_Span_descriptor.getNestedTypes().get(2);
    internal_static_opentelemetry_proto_trace_v1_Span_TimedEvent_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_opentelemetry_proto_trace_v1_Span_TimedEvent_descriptor,
            new String[] {
              "Time",
              "Event",
            });
    // The first nested type of the TimedEvent descriptor, which is itself nested in Span, so this
    // sits two levels below the top.
    internal_static_opentelemetry_proto_trace_v1_Span_TimedEvent_Event_descriptor =
        internal_static_opentelemetry_proto_trace_v1_Span_TimedEvent_descriptor
            .getNestedTypes()
            .get(0);
    internal_static_opentelemetry_proto_trace_v1_Span_TimedEvent_Event_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_opentelemetry_proto_trace_v1_Span_TimedEvent_Event_descriptor,
            new String[] {
              "Name",
              "Attributes",
            });
    // Position 3 among the nested types of Span; its own nested children, if any, are not looked
    // up here.
    internal_static_opentelemetry_proto_trace_v1_Span_TimedEvents_descriptor =
        internal_static_opentelemetry_proto_trace_v1_Span_descriptor.getNestedTypes().get(3);
    internal_static_opentelemetry_proto_trace_v1_Span_TimedEvents_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_opentelemetry_proto_trace_v1_Span_TimedEvents_descriptor,
            new String[] {
              "TimedEvent",
              "DroppedTimedEventsCount",
            });
    // Position 4 among the nested types of Span. The table gives four names, so the descriptor is
    // expected to have four fields in this order.
    internal_static_opentelemetry_proto_trace_v1_Span_Link_descriptor =
        internal_static_opentelemetry_proto_trace_v1_Span_descriptor.getNestedTypes().get(4);
    internal_static_opentelemetry_proto_trace_v1_Span_Link_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_opentelemetry_proto_trace_v1_Span_Link_descriptor,
            new String[] {
              "TraceId",
              "SpanId",
              "Tracestate",
              "Attributes",
            });
    // Position 5, the last nested type of Span that this block reads.
    internal_static_opentelemetry_proto_trace_v1_Span_Links_descriptor =
        internal_static_opentelemetry_proto_trace_v1_Span_descriptor.getNestedTypes().get(5);
    internal_static_opentelemetry_proto_trace_v1_Span_Links_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_opentelemetry_proto_trace_v1_Span_Links_descriptor,
            new String[] {
              "Link",
              "DroppedLinksCount",
            });
    // Top-level position 1, right after Span at position 0.
    internal_static_opentelemetry_proto_trace_v1_Status_descriptor =
        getDescriptor().getMessageTypes().get(1);
    internal_static_opentelemetry_proto_trace_v1_Status_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_opentelemetry_proto_trace_v1_Status_descriptor,
            new String[] {
              "Code",
              "Message",
            });
    // Top-level position 2.
    internal_static_opentelemetry_proto_trace_v1_AttributeValue_descriptor =
        getDescriptor().getMessageTypes().get(2);
    // The library reads names past the field count as oneof names. Here the first four names map
    // to fields, and Value is used only if the descriptor declares a oneof after them.
    internal_static_opentelemetry_proto_trace_v1_AttributeValue_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_opentelemetry_proto_trace_v1_AttributeValue_descriptor,
            new String[] {
              "StringValue",
              "IntValue",
              "BoolValue",
              "DoubleValue",
              "Value",
            });
    // The returned values are discarded. Each call only guarantees that the named dependency class
    // has run its own static initializer.
    com.google.protobuf.TimestampProto.getDescriptor();
    com.google.protobuf.WrappersProto.getDescriptor();
    io.opentelemetry.proto.resource.v1.ResourceProto.getDescriptor();
  }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A W3C trace context: the trace a transaction belongs to and the span of one of its calls, as
 * the traceparent and tracestate headers carry them.
 */
public class TraceContext {

    private static final String TRACESTATE_KEY = "ee";

    /** The header names as the one argument of a reflective header lookup. */
    public static final Object[] TRACEPARENT_HEADER_OBJECT_ARRAY = new Object[] {"traceparent"};
    public static final Object[] TRACESTATE_HEADER_OBJECT_ARRAY = new Object[] {"tracestate"};

    private final String traceId;
    private final String spanId;
    private final String requestGuid;

    public TraceContext(String traceId, String spanId, String requestGuid) {
        this.traceId = traceId;
        this.spanId = spanId;
        this.requestGuid = requestGuid;
    }

    /** A context that starts a new trace for the request. */
    public static TraceContext newTrace(String requestGuid) {
        return new TraceContext(randomHex(32), randomHex(16), requestGuid);
    }

    /** A context in the trace of that id, for a request that continues it; a new trace when the id is malformed. */
    public static TraceContext continueTrace(String traceId, String requestGuid) {
        if (traceId != null && traceId.matches("[0-9a-f]{32}")) {
            return new TraceContext(traceId, randomHex(16), requestGuid);
        }
        return newTrace(requestGuid);
    }

    /** The context of a call that this one makes: the same trace, a new span. */
    public TraceContext newChild() {
        return new TraceContext(traceId, randomHex(16), requestGuid);
    }

    public String getTraceId() {
        return traceId;
    }

    public String getTraceparent() {
        return "00-" + traceId + "-" + spanId + "-01";
    }

    public String getTracestate() {
        return TRACESTATE_KEY + "=" + requestGuid;
    }

    private static String randomHex(int digits) {
        StringBuilder hex = new StringBuilder(digits);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        while (hex.length() < digits) {
            hex.append(Character.forDigit(random.nextInt(16), 16));
        }
        return hex.toString();
    }
}

/*
 * Turns the agent's entries and exits into OpenTelemetry spans. createIncomingSpan starts a server
 * or consumer span under the context extracted from the carrier of a provider made by
 * createOtelTraceContextProvider. createOutgoingSpan starts a client or producer span under a
 * traceparent string and writes the new context into the call's carrier. One lazily built tracer
 * serves all spans. The last incoming span on each thread is kept for endConsumerSpan.
 */
package com.fenvetra.ee.opentelemetry.sdk;

import com.fenvetra.ee.agent.util.AgentSystemUtil;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.opentelemetry.api.OtelPropagator;
import com.fenvetra.ee.opentelemetry.api.OtelSdk;
import com.fenvetra.ee.opentelemetry.api.OtelSpan;
import com.fenvetra.ee.opentelemetry.api.OtelSpanAttribute;
import com.fenvetra.ee.opentelemetry.context.propagation.OtelTraceContextProvider;
import com.fenvetra.ee.util.string.StringOperations;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanBuilder;
import io.opentelemetry.api.trace.SpanContext;
import io.opentelemetry.api.trace.SpanKind;
import io.opentelemetry.api.trace.StatusCode;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.api.trace.propagation.W3CTraceContextPropagator;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.exporter.logging.otlp.OtlpJsonLoggingSpanExporter;
import io.opentelemetry.sdk.trace.SdkTracerProvider;
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The agent's OpenTelemetry SDK, over the OpenTelemetry Java SDK: spans of the agent's entries
 * and exits, their W3C context read from and written to the calls' carriers, each ended span
 * exported to the log as OTLP JSON (the logger
 * io.opentelemetry.exporter.logging.otlp.OtlpJsonLoggingSpanExporter, relocated in the agent jar).
 * On only when the agent's setting fenvetra.opentelemetry.enabled (or FENVETRA_OPENTELEMETRY_ENABLED)
 * is true; the tracer is made with the first span.
 */
public class AgentOtelSdk implements OtelSdk {

    /**
     * Static fields are set in textual order, and building INSTANCE passes this logger while
     * reading its enabled setting, so declaring the logger below INSTANCE would pass null.
     */
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.opentelemetry.AgentOtelSdk");
    private static final AgentOtelSdk INSTANCE = new AgentOtelSdk();

    /**
     * Read once, when the instance is built, so a later change to the property or environment
     * variable is not seen.
     */
    private final boolean enabled = StringOperations.safeParseBoolean(AgentSystemUtil.getProperty(
            "fenvetra.opentelemetry.enabled", "FENVETRA_OPENTELEMETRY_ENABLED", "OpenTelemetry spans", logger), false);
    /**
     * Per thread, so requests on different threads each keep their own incoming span.
     */
    private final ThreadLocal<Span> consumerSpan = new ThreadLocal<Span>();
    /**
     * Volatile so that the double-checked build in tracer() publishes a fully built tracer to
     * other threads.
     */
    private volatile Tracer tracer;

    public static AgentOtelSdk getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private Tracer tracer() {
        // The second null check, made under the instance lock, stops two threads that both saw
        // null from building two tracer providers.
        if (tracer == null) {
            synchronized (this) {
                if (tracer == null) {
                    // SimpleSpanProcessor hands each span to the OTLP JSON logging exporter as it
                    // ends, without batching.
                    tracer = SdkTracerProvider.builder()
                            .addSpanProcessor(SimpleSpanProcessor.create(OtlpJsonLoggingSpanExporter.create()))
                            .build().get("com.fenvetra.ee");
                }
            }
        }
        return tracer;
    }

    public OtelSpanAttribute createOtelSpanAttribute(String key, String value) {
        return new OtelSpanAttribute(key, value);
    }

    public OtelTraceContextProvider createOtelTraceContextProvider(String spanName, OtelPropagator<Object> propagator,
            List<OtelSpanAttribute> attributes, List<?> links, boolean remoteParent) {
        return new TraceContextProvider(spanName, propagator, attributes);
    }

    /** Starts the consumer's span of the message, else the server's, its parent the context the call carries. */
    public OtelSpan createIncomingSpan(OtelTraceContextProvider contextProvider, boolean messaging) {
        // Because of this cast, the provider must come from this class's
        // createOtelTraceContextProvider; any other implementation fails with ClassCastException.
        TraceContextProvider provider = (TraceContextProvider) contextProvider;
        Span span = startSpan(provider.spanName, messaging ? SpanKind.CONSUMER : SpanKind.SERVER,
                parentOf(provider.propagator), provider.attributes);
        // Stored for either kind of span. A later incoming span on the same thread overwrites the
        // slot, and endConsumerSpan ends whatever was stored last.
        consumerSpan.set(span);
        return new AgentOtelSpan(span);
    }

    public void endConsumerSpan() {
        Span span = consumerSpan.get();
        if (span != null) {
            // Removed before ending, so a second call finds nothing and returns without ending the
            // span again.
            consumerSpan.remove();
            span.end();
        }
    }

    public OtelSpan createOutgoingSpan(String spanName, boolean messaging, String parentTraceparent,
            List<OtelSpanAttribute> attributes, OtelPropagator<Object> propagator) {
        // Wraps the traceparent string in a one-entry map for the W3C propagator. A null or
        // malformed value extracts no parent, so the span begins a new trace.
        Context parent = W3CTraceContextPropagator.getInstance().extract(Context.root(),
                Collections.singletonMap("traceparent", parentTraceparent), MapGetter.INSTANCE);
        Span span = startSpan(spanName, messaging ? SpanKind.PRODUCER : SpanKind.CLIENT, parent, attributes);
        // Injects only after the span starts, so the carrier names the new span rather than its
        // parent: the entry written keeps the parent's trace id but carries this span's id.
        W3CTraceContextPropagator.getInstance().inject(parent.with(span), propagator.getCarrier(),
                (carrier, key, value) -> propagator.set(carrier, key, value));
        return new AgentOtelSpan(span);
    }

    private Span startSpan(String spanName, SpanKind kind, Context parent, List<OtelSpanAttribute> attributes) {
        SpanBuilder builder = tracer().spanBuilder(spanName).setSpanKind(kind).setParent(parent);
        for (OtelSpanAttribute attribute : attributes) {
            builder.setAttribute(AttributeKey.stringKey(attribute.getKey()), attribute.getValue());
        }
        return builder.startSpan();
    }

    /**
     * Adapts the agent's propagator to the TextMapGetter the W3C propagator reads through. With no
     * traceparent in the carrier the root context comes back, and the incoming span starts a new
     * trace.
     */
    private static Context parentOf(final OtelPropagator<Object> propagator) {
        return W3CTraceContextPropagator.getInstance().extract(Context.root(), propagator.getCarrier(),
                new TextMapGetter<Object>() {
                    public Iterable<String> keys(Object carrier) {
                        return propagator.keys(carrier);
                    }

                    public String get(Object carrier, String key) {
                        return propagator.get(carrier, key);
                    }
                });
    }

    /**
     * Reads the one-entry map that createOutgoingSpan builds around its traceparent string.
     */
    private enum MapGetter implements TextMapGetter<Map<String, String>> {
        INSTANCE;

        public Iterable<String> keys(Map<String, String> carrier) {
            return carrier.keySet();
        }

        public String get(Map<String, String> carrier, String key) {
            return carrier.get(key);
        }
    }

    /**
     * Carries what createIncomingSpan needs from createOtelTraceContextProvider to the span's
     * start.
     */
    private static final class TraceContextProvider implements OtelTraceContextProvider {
        final String spanName;
        final OtelPropagator<Object> propagator;
        final List<OtelSpanAttribute> attributes;

        TraceContextProvider(String spanName, OtelPropagator<Object> propagator, List<OtelSpanAttribute> attributes) {
            this.spanName = spanName;
            this.propagator = propagator;
            this.attributes = attributes;
        }
    }

    private static final class AgentOtelSpan implements OtelSpan {
        private final Span span;

        AgentOtelSpan(Span span) {
            this.span = span;
        }

        /**
         * The exception is recorded and the status set before end, because an ended span takes no
         * further changes.
         */
        public void end(Throwable error) {
            if (error != null) {
                span.recordException(error);
                span.setStatus(StatusCode.ERROR);
            }
            span.end();
        }

        /**
         * Builds the W3C form: version 00, the 32-hex-digit trace id, the 16-hex-digit span id and
         * the two-hex-digit flags, which end in 01 when the span is sampled.
         */
        public String getTraceparent() {
            SpanContext context = span.getSpanContext();
            return "00-" + context.getTraceId() + "-" + context.getSpanId() + "-" + context.getTraceFlags().asHex();
        }
    }
}

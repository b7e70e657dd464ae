package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The spans the agent's exporter logs, by name: each as its trace id, span id, parent span id and
 * the rest of its JSON (kind, attributes).
 */
public final class OtelSpanLog {

    private static final Pattern SPAN = Pattern.compile("\"traceId\":\"(\\w+)\",\"spanId\":\"(\\w+)\""
            + "(?:,\"traceState\":\"[^\"]*\")?(?:,\"parentSpanId\":\"(\\w+)\")?,\"name\":\"([^\"]+)\"(.*?\"status\")");

    private final Map<String, List<String[]>> spans = new ConcurrentHashMap<>();

    /** Held, so that the handler stays on the exporter's logger until the exporter holds it. */
    private final Logger exporterLogger = Logger.getLogger("io.opentelemetry.exporter.logging.otlp.OtlpJsonLoggingSpanExporter");

    /** Starts keeping the spans logged from now on. */
    public OtelSpanLog() {
        exporterLogger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                Matcher span = SPAN.matcher(record.getMessage());
                while (span.find()) {
                    spans.computeIfAbsent(span.group(4), name -> new ArrayList<>())
                            .add(new String[] {span.group(1), span.group(2), span.group(3), span.group(5)});
                }
            }
            public void flush() { }
            public void close() { }
        });
    }

    /** The spans of that name: trace id, span id, parent span id (null for none), the rest. */
    public List<String[]> get(String name) {
        return spans.getOrDefault(name, List.of());
    }
}

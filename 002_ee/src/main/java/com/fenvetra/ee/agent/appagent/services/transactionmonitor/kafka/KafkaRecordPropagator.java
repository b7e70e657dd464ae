/*
 * Adapts one Kafka record to the OpenTelemetry propagator interface, so context injection and
 * extraction become KafkaIntrospector header writes and reads on that record.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.opentelemetry.api.OtelPropagator;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

public class KafkaRecordPropagator implements OtelPropagator<Object> {
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.apache.kafka." + KafkaRecordPropagator.class.getSimpleName());
    private final Object kafkaRecord;

    public KafkaRecordPropagator(Object kafkaRecord){
        this.kafkaRecord = kafkaRecord;
    }

    @Override
    public Object getCarrier() {
        return kafkaRecord;
    }

    @Override
    public Iterable<String> keys(Object carrier) {
        return null;
    }

    @Override
    public String get(Object carrier, String key) {
        // The carrier argument is ignored. Reads and writes always go to the record given to the
        // constructor.
        return KafkaIntrospector.getHeader(kafkaRecord, key, logger);
    }

    @Override
    public void set(Object carrier, String key, String value) {
        KafkaIntrospector.setHeader(kafkaRecord, key, value, logger);
    }
}

/*
 * Stand-in for the result of the vendor broker's alterMirrors admin call: a future for each
 * mirror topic, done when its operation is.
 */
package org.apache.kafka.clients.admin;

import java.util.Map;

import org.apache.kafka.common.KafkaFuture;

public class AlterMirrorsResult {
    private final Map<String, KafkaFuture<Void>> values;

    public AlterMirrorsResult(Map<String, KafkaFuture<Void>> values) {
        this.values = values;
    }

    public Map<String, KafkaFuture<Void>> values() {
        return values;
    }

    /** Done when every topic's operation is; failed when one failed. */
    public KafkaFuture<Void> all() {
        return KafkaFuture.allOf(values.values().toArray(new KafkaFuture[0]));
    }
}

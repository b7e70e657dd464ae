package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads and writes the application's Kafka objects by reflection, so that the agent needs no
 * Kafka client of its own: a record's topic, attributes and headers, and a producer's client id
 * and brokers. The broker list a producer sent a topic to is kept for the consumers of that topic,
 * and the broker a 0.9 low-level consumer fetches from for the fetching thread.
 */
public final class KafkaIntrospector {

    private static final Map<String, String> brokerURLByTopic = new ConcurrentHashMap<String, String>();
    private static final ThreadLocal<String> v9FetchBrokerURL = new ThreadLocal<String>();

    private KafkaIntrospector() {
    }

    /** Sets the header of the record to the UTF-8 bytes of the value, replacing any earlier one; a null value is not set. */
    public static void setHeader(Object record, String key, String value, IADLogger logger) {
        if (record == null || value == null) {
            return;
        }
        try {
            Object headers = invoke(record, KafkaConstants.HEADERS);
            headers.getClass().getMethod("remove", String.class).invoke(headers, key);
            headers.getClass().getMethod(KafkaConstants.ADD, String.class, byte[].class)
                    .invoke(headers, key, value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            logger.debug("Unable to set header " + key + " on the Kafka record", e);
        }
    }

    /** The record's last header of that key, as UTF-8; null when there is none. */
    public static String getHeader(Object record, String key, IADLogger logger) {
        try {
            Object headers = invoke(record, KafkaConstants.HEADERS);
            Object header = headers.getClass().getMethod(KafkaConstants.LAST_HEADER, String.class).invoke(headers, key);
            return header == null ? null : new String((byte[]) invoke(header, KafkaConstants.VALUE), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.debug("Unable to read header " + key + " of the Kafka record", e);
            return null;
        }
    }

    public static String getTopicForProducer(Object record, IADLogger logger) {
        Object topic = getAttributeFromRecord(record, KafkaConstants.TOPIC, logger);
        return topic == null ? null : topic.toString();
    }

    /** The value of the record's accessor of that name, such as partition, key or value. */
    public static Object getAttributeFromRecord(Object record, String attribute, IADLogger logger) {
        try {
            return invoke(record, attribute);
        } catch (Exception e) {
            logger.debug("Unable to read " + attribute + " of the Kafka record", e);
            return null;
        }
    }

    /**
     * The producer's bootstrap servers, comma separated, and remembered as the brokers of the
     * topic; null when they cannot be read.
     */
    public static String getBrokerURL(Object producer, String topic, IADLogger logger) {
        try {
            Object config = field(producer, "producerConfig");
            List<?> servers = (List<?>) config.getClass().getMethod("getList", String.class).invoke(config, "bootstrap.servers");
            StringBuilder url = new StringBuilder();
            for (Object server : servers) {
                url.append(url.length() == 0 ? "" : ",").append(server);
            }
            if (topic != null) {
                brokerURLByTopic.put(topic, url.toString());
            }
            return url.toString();
        } catch (Exception e) {
            logger.debug("Unable to read the brokers of the Kafka producer", e);
            return null;
        }
    }

    /** The brokers that a producer of this agent last sent the topic to; null when none did. */
    public static String getBrokerURLByTopic(String topic) {
        return topic == null ? null : brokerURLByTopic.get(topic);
    }

    public static Object getClientId(Object producer, IADLogger logger) {
        try {
            return field(producer, KafkaConstants.CLIENT_ID);
        } catch (Exception e) {
            logger.debug("Unable to read the client id of the Kafka producer", e);
            return null;
        }
    }

    /** The host (index 0) or port (index 1) of the first broker of a broker list; null when it has no such part. */
    public static String getUrlAttribute(String brokerURL, int index) {
        String[] parts = brokerURL.split(",")[0].trim().split(":");
        return index < parts.length ? parts[index] : null;
    }

    /** The topic of a 0.9 fetch response's partition data: of the pair's topic and partition. */
    public static String getTopicForV9Consumer(Object fetchedData, IADLogger logger) {
        try {
            return String.valueOf(invoke(invoke(fetchedData, "_1"), KafkaConstants.TOPIC));
        } catch (Exception e) {
            logger.debug("Unable to read the topic of the fetched data", e);
            return null;
        }
    }

    /** The broker that the 0.9 low-level consumer of this thread fetches from; null outside a fetch. */
    public static String getBrokerUrl() {
        return v9FetchBrokerURL.get();
    }

    /** The broker of this thread's 0.9 fetch, host:port; null when the fetch ended. */
    static void setBrokerUrlForV9Fetch(String brokerURL) {
        if (brokerURL == null) {
            v9FetchBrokerURL.remove();
        } else {
            v9FetchBrokerURL.set(brokerURL);
        }
    }

    private static Object invoke(Object target, String method) throws Exception {
        Method accessor = target.getClass().getMethod(method);
        accessor.setAccessible(true);
        return accessor.invoke(target);
    }

    private static Object field(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}

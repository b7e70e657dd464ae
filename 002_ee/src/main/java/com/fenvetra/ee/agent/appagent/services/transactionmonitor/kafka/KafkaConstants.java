/*
 * Shared string constants for the Kafka instrumentation. They hold fully qualified names of Kafka
 * client, legacy consumer and broker classes, method names on those classes, accessor names for
 * records and headers, and attribute keys. The values are plain text with no behavior of their
 * own, so a changed value only changes which class, method or key is matched or looked up.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

public interface KafkaConstants {
    public static final String KAFKA_NAME = "Kafka";

    public static final String KAFKA_BT_NAME = "Kafka_Poll";
    public static final String KAFKA_PRODUCER = "org.apache.kafka.clients.producer.KafkaProducer";
    public static final String SEND = "send";
    public static final String NEXT = "next";
    public static final String HAS_NEXT = "hasNext";

    public static final String PRODUCER_RECORD = "org.apache.kafka.clients.producer.ProducerRecord";
    public static final String PRODUCER_CALLBACK = "org.apache.kafka.clients.producer.Callback";
    public static final String ON_COMPLETION = "onCompletion";
    public static final String CONSUMER_RECORD = "org.apache.kafka.clients.consumer.ConsumerRecord";

    /**
     * The JVM's internal name for constructors.
     */
    public static final String INIT = "<init>";
    public static final String KAFKA_CONSUMER = "org.apache.kafka.clients.consumer.KafkaConsumer";
    public static final String POLL = "poll";
    /**
     * A binary class name of a compiler-generated nested class, so the $$anonfun$ and $1 parts
     * must match exactly.
     */
    public static final String DATA_GROUPED_BY_TOPIC = "kafka.api.FetchResponse$$anonfun$dataGroupedByTopic$1";
    public static final String APPLY = "apply";
    public static final String FETCH = "fetch";
    public static final String SIMPLE_CONSUMER = "kafka.consumer.SimpleConsumer";
    public static final String SIMPLE_CONSUMER_ENTRY_POINT = "kafka.javaapi.consumer.SimpleConsumer";
    public static final String ABSTRACT_FETCHER_THREAD_ENTRY_POINT = "kafka.server.AbstractFetcherThread";
    public static final String DO_WORK = "doWork";
    public static final String ABSTRACT_ITERATOR = "org.apache.kafka.common.utils.AbstractIterator";
    /**
     * Binary name of an anonymous inner class; the $1 suffix is part of the name.
     */
    public static final String ABSTRACT_ITERATOR_IMPL = "org.apache.kafka.clients.consumer.ConsumerRecords$ConcatenatedIterable$1";
    public static final String CONSUMER_ITERATOR = "kafka.consumer.ConsumerIterator";
    public static final String ITERATOR_TEMPLATE = "kafka.utils.IteratorTemplate";

    /**
     * Method names used on record and header objects.
     */
    public static final String HEADERS = "headers";
    public static final String SIZE = "size";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String GET = "get";
    public static final String ADD = "add";
    public static final String LAST_HEADER = "lastHeader";

    //Metrics
    public static final String TOPIC="topic";
    /**
     * KafkaCurrentExitCall passes PARTITION and KEY to read attributes from a producer record.
     */
    public static final String PARTITION="partition";
    public static final String CLIENT_ID = "clientId";
    /**
     * Same value as KEY.
     */
    public static final String MESSAGE_KEY = "key";
    public static final String TOMBSTONE = "tombstone";
}

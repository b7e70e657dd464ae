/*
 * Describes one Kafka exit call by its topic and broker URL. These are taken from the intercepted
 * call's receiver and arguments, in a way chosen by the interceptor's type. Empty values are
 * replaced by fixed placeholders. Host and port are split from the broker URL when asked for, and
 * the vendor, topic and URL together form the cache key. For producer calls with OpenTelemetry
 * enabled, message attributes are also collected into a map.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.generic.AGenericTypeCurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netviz.ISocketInfoExitCall;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.HashMap;
import java.util.Map;

public class KafkaCurrentExitCall extends AGenericTypeCurrentExitCall implements ISocketInfoExitCall {
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.KafkaExitCall");

    private final String topic;
    private final String brokerURL;
    protected static final String vendor = "Apache";
    private final String UNKNOWN_TOPIC = "UnknownTopic";
    private final String UNKNOWN_URL = "UnknownBrokerURL";
    /**
     * Filled only for producer calls with OpenTelemetry enabled. It stays empty for other
     * interceptor types in the first constructor and is null from the second.
     */
    private final Map<String,String> additionalAttributes;

    public KafkaCurrentExitCall(Object invokedObject, Object[] paramValues, AKafkaExitInterceptor kafkaExitInterceptor) {
        super(kafkaExitInterceptor);
        String topicTmp = null;
        String brokerURLTmp = null;
        additionalAttributes = new HashMap<>();
        // The checks run in this order and only the first matching type applies. An interceptor of
        // none of these types leaves both values empty, so both get placeholders.
        if (kafkaExitInterceptor instanceof KafkaProducerExitInterceptor) {
            Object requestObject = null;
            if (paramValues != null && paramValues.length > 0) {
                // The first argument is taken as the producer record. With no arguments it stays
                // null and the topic lookup gets null.
                requestObject = paramValues[0];
            }
            topicTmp = KafkaIntrospector.getTopicForProducer(requestObject, logger);
            brokerURLTmp = KafkaIntrospector.getBrokerURL(invokedObject, topicTmp, logger);
            if(kafkaExitInterceptor.isOpenTelemetryEnabled()){
                processAdditionalAttributesForProducer(requestObject,invokedObject);
            }
        } else if (kafkaExitInterceptor instanceof KafkaConsumerV9LowLevelExitInterceptor) {
            topicTmp = KafkaIntrospector.getTopicForV9Consumer(paramValues[0], logger);
            brokerURLTmp = KafkaIntrospector.getBrokerUrl();
        } else if (kafkaExitInterceptor instanceof KafkaConsumerExitInterceptor) {
            if (paramValues != null && paramValues.length > 0) {
                // The first argument is cast directly to a String topic name, and the broker URL
                // is looked up from that topic.
                topicTmp = (String) paramValues[0];
            }
            brokerURLTmp = KafkaIntrospector.getBrokerURLByTopic(topicTmp);
        }

        this.topic = !StringOperations.isEmpty(topicTmp) ? topicTmp : UNKNOWN_TOPIC;
        this.brokerURL = !StringOperations.isEmpty(brokerURLTmp) ? brokerURLTmp : UNKNOWN_URL;
    }

    /**
     * Used by entry-exit interceptors. The topic is the first argument as a String, the broker URL
     * comes from the topic alone, and no extra attributes are kept.
     */
    public KafkaCurrentExitCall(Object[] paramValues, AKafkaEntryExitInterceptor kafkaExitInterceptor) {
        super(kafkaExitInterceptor);
        String topicTmp = null;
        String brokerURLTmp = null;
        if (paramValues != null && paramValues.length > 0) {
            topicTmp = (String) paramValues[0];
        }
        brokerURLTmp = KafkaIntrospector.getBrokerURLByTopic(topicTmp);

        this.topic = StringOperations.isEmpty(topicTmp) ? UNKNOWN_TOPIC : topicTmp;
        this.brokerURL = StringOperations.isEmpty(brokerURLTmp) ? UNKNOWN_URL : brokerURLTmp;
        this.additionalAttributes = null;
    }

    public String getTopicName() {
        return topic;
    }

    public String getVendor() {
        return vendor;
    }

    public String getBrokerURL() {
        return brokerURL;
    }

    @Override
    public String getHost() {
        // Takes element 0 of the broker URL as split by KafkaIntrospector, and getPort takes
        // element 1. For the placeholder URL, both are derived from "UnknownBrokerURL".
        return KafkaIntrospector.getUrlAttribute(brokerURL, 0);
    }

    @Override
    public String getPort() {
        return KafkaIntrospector.getUrlAttribute(brokerURL, 1);
    }

    @Override
    public String getDetailString() {
        return topic;
    }

    @Override
    public String getOldFashionedCacheKey(Object invokedObject) {
        // The parts are joined with no separator. For example, topic "orders" and URL "h:9092"
        // give "Apacheordersh:9092".
        return vendor + topic + brokerURL;
    }

    protected IADLogger getLogger() {
        return logger;
    }

    protected Map<String,String> getAdditionalAttributes(){
        return additionalAttributes;
    }

    /**
     * Partition, message key and client id are added only when found. The tombstone entry is
     * always added.
     */
    private void processAdditionalAttributesForProducer(Object requestObject, Object invokedObject) {
        Object partition = KafkaIntrospector.getAttributeFromRecord(requestObject, KafkaConstants.PARTITION, logger);
        if (partition != null) {
            additionalAttributes.put("messaging.kafka.partition", partition.toString());
        }

        Object messageKey = KafkaIntrospector.getAttributeFromRecord(requestObject, KafkaConstants.KEY, logger);
        if (messageKey != null) {
            additionalAttributes.put("messaging.kafka.message_key", messageKey.toString());
        }

        Object clientId = KafkaIntrospector.getClientId(invokedObject,logger);
        if (clientId != null) {
            additionalAttributes.put("messaging.kafka.client_id", clientId.toString());
        }

        Object value = KafkaIntrospector.getAttributeFromRecord(requestObject, KafkaConstants.VALUE, logger);
        // A record whose value is null is marked with tombstone "true"; any other record gets
        // "false".
        additionalAttributes.put("messaging.kafka.tombstone", (value == null ? Boolean.TRUE : Boolean.FALSE).toString());
    }
}

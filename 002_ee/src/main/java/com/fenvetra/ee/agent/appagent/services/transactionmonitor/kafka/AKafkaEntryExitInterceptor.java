package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFTEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFastTransactionExitPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.RequestDataStoreMetadataType;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.opentelemetry.api.OtelPropagator;
import com.fenvetra.ee.opentelemetry.api.OtelSpanAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * A Kafka interceptor of a consumer's iteration, which ends the transaction of one received
 * record and begins the next: a record that carries the correlation header continues the
 * producer's transaction, one without originates a transaction named after its topic. The
 * receive of a record that began its own transaction is reported as a Kafka exit to the topic.
 */
public abstract class AKafkaEntryExitInterceptor extends AEntryExitInterceptor implements KafkaConstants {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.apache.kafka.AKafkaEntryExitInterceptor");

    protected AKafkaEntryExitInterceptor(AFTEPConstructorArgs args, TransactionMonitoringService tms,
            IConfigurationChannel configChannel) {
        super(args, tms, configChannel);
    }

    @Override
    public TransactionExitPointType getExitPointType() {
        return TransactionExitPointType.CUSTOM_ASYNC;
    }

    @Override
    public String getExitPointName() {
        return KAFKA_NAME;
    }

    @Override
    protected IADLogger getLogger() {
        return logger;
    }

    @Override
    protected RequestDataStoreMetadataType getDatastoreMetadataType() {
        return RequestDataStoreMetadataType.KAFKA_RECEIVE;
    }

    /** A consumer's receive hands no socket of its own to correlate with. */
    @Override
    protected void setSocketEventInCTC(Object correlationObject) {
    }

    /** The parameters hold the topic, as the transaction's name. */
    @Override
    protected CurrentExitCall createCurrentExitCall(IBTContext btContext, AFastTransactionExitPointInterceptor interceptor,
            Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId) {
        return new KafkaCurrentExitCall(paramValues, this);
    }

    @Override
    public boolean isOpenTelemetrySupportedForFramework() {
        return true;
    }

    /** The record received carries the context of the span that sent it. */
    @Override
    protected OtelPropagator<Object> provideAgentPropagator(Object invokedObject, Object[] methodArgs, Object returned) {
        return new KafkaRecordPropagator(returned);
    }

    /** The messaging attributes of the record received, the first of the arguments handed to the span. */
    @Override
    protected List<OtelSpanAttribute> provideAgentSpanAttributes(Object invokedObject, Object[] methodArgs,
            CurrentExitCall currentExitCall) {
        List<OtelSpanAttribute> attributes = new ArrayList<>();
        attributes.add(otelSdk.createOtelSpanAttribute("messaging.destination", KafkaIntrospector.getTopicForProducer(methodArgs[0], logger)));
        attributes.add(otelSdk.createOtelSpanAttribute("messaging.destination_kind", "topic"));
        attributes.add(otelSdk.createOtelSpanAttribute("messaging.system", KAFKA_NAME.toLowerCase()));
        return attributes;
    }

    /** The iteration is no exit call at its begin: its transactions are begun and ended at its end. */
    @Override
    public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId) {
        return null;
    }

    /** Whether the iterator is a consumer's iterator of records, of the current or the 0.9 client. */
    protected static boolean isRecordIterator(Object iterator) {
        String name = iterator == null ? null : iterator.getClass().getName();
        return ABSTRACT_ITERATOR_IMPL.equals(name) || CONSUMER_ITERATOR.equals(name);
    }

    /** Ends the transaction of the previous record, when this interceptor began it. */
    protected void endRecordTransaction(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId) {
        stopBTAndSendExitMetrics(invokedObject, className, methodName, paramValues, transformationId);
        KafkaMDCInterceptor.updateLoggingContext(invokedObject, txMonitor.getCurrentTransaction());
    }

    /** Begins the transaction of the record, from its correlation header when it carries one. */
    protected void beginRecordTransaction(Object invokedObject, Object[] paramValues, Object record) {
        String topic = KafkaIntrospector.getTopicForProducer(record, logger);
        String header = KafkaIntrospector.getHeader(record, "singularityheader", logger);
        startBTWithTransactionName(invokedObject, paramValues, record, topic, topic, header, null);
        KafkaMDCInterceptor.updateLoggingContext(invokedObject, txMonitor.getCurrentTransaction());
    }
}

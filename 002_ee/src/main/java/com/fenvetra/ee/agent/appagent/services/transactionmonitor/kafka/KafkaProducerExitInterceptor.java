/*
 * Instruments KafkaProducer.send so that the outgoing ProducerRecord carries the agent's
 * correlation header and the W3C trace context headers, and so that the send is reported as an
 * exit call. The record is always taken from the first method argument.
 * propagateTransactionContext and propagateTraceContext write headers into it.
 * provideAgentPropagator wraps the same record for the OpenTelemetry path. populateSnapshot
 * decides whether this call produces a snapshot exit call itself or defers to the base class.
 * Correlation is requested at method begin, so the headers are set on the record before the send
 * body runs.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.opentelemetry.api.OtelPropagator;
import com.fenvetra.ee.opentelemetry.api.OtelSpanAttribute;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.async.messagetypes.AsyncMessagingType;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFTEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.TransactionCorrelator;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.TransactionCorrelatorInstance;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.generic.AGenericExitPointDelegate;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentRequestContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IRequestDataStore;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;
import com.fenvetra.ee.agent.util.log4j.ADLevel;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Exit interceptor around the KafkaProducer send methods:
 * - send(ProducerRecord record)
 * - send(ProducerRecord record, Callback callback)
 *
 * The first argument is the ProducerRecord; correlation and trace context headers are written into it.
 */
public class KafkaProducerExitInterceptor extends AKafkaExitInterceptor implements KafkaConstants
{

	/***********************************************
	 *                                             *
		              CONSTANTS                               
	 *                                             *
	 **********************************************/

	private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.apache.kafka." + KafkaProducerExitInterceptor.class.getSimpleName());
    /**
     * NAME and DESC are returned by getName and getDescription. ID is this interceptor's ordinal
     * in the fast interceptor registry enum, so reordering that enum changes it.
     */
    private static final String NAME = "com.fenvetra.KafkaProducerExitInterceptor";
    private static final String DESC = "exit.kafka.KafkaProducerExitInterceptor";
    private static final int ID = FastInterceptorClassRegistry.Id.KafkaProducerExitInterceptor.ordinal();

    /**
     * Produces the correlation header value. The three-argument constructor injects it, and the
     * other two constructors create a new one.
     */
    private final TransactionCorrelatorInstance txCorrelator;

    /***********************************************
     *                                             *
                   CONSTRUCTORS                              
     *                                             *
     **********************************************/

    public KafkaProducerExitInterceptor(AFTEPConstructorArgs constructorArgs, AGenericExitPointDelegate<Object, IErrorObject> genericExitPointDelegate)
    {
        // Delegates with a fresh correlator; the three-argument form lets a caller supply its own
        // instance instead.
        this(constructorArgs, genericExitPointDelegate, new TransactionCorrelatorInstance());
    }

    public KafkaProducerExitInterceptor(AFTEPConstructorArgs constructorArgs, AGenericExitPointDelegate<Object, IErrorObject> genericExitPointDelegate, TransactionCorrelatorInstance transactionCorrelatorInstance)
    {
        super(constructorArgs, genericExitPointDelegate);
        this.txCorrelator = transactionCorrelatorInstance;
    }

    /**
     * KafkaRuleApplier.bind uses this no-argument form. It leaves the base class to its
     * no-argument constructor and only sets the correlator.
     */
    public KafkaProducerExitInterceptor() {
        this.txCorrelator = new TransactionCorrelatorInstance();
    }

    /***********************************************
     *                                             *
                  TRANSFORMATION-POINT EXIT-POINT                              
     *                                             *
     **********************************************/

    @Override
    public int getInterceptorId()
    {
        return ID;
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getDescription()
    {
        return DESC;
    }

    @Override
    protected boolean isTransactionCorrelationOnMethodBegin(int transformationId){
        // True for every transformation id, so headers are written when send begins rather than
        // after it returns.
        return true;
    }

    @Override
    protected void propagateTransactionContext(Object invokedObject, String invokedClassName, String invokedMethodName,
                                               Object[] methodArgs, Throwable thrown, Object returned,
                                               ICurrentTransactionContext transactionContext,
                                               int transformationId){
        // Guards getRecord, which reads index 0. With no arguments there is no record to carry a
        // header, so nothing is written.
        if (methodArgs==null || methodArgs.length<1){
            return;
        }
        Object kafkaRecord = getRecord(methodArgs);
        String value = txCorrelator.getCorrelationHeader(transactionContext,true);
        // The record stays a plain Object, and the header write is delegated to KafkaIntrospector
        // under the fixed key singularityheader.
        KafkaIntrospector.setHeader(kafkaRecord,"singularityheader",value,logger);
    }

    @Override
    protected void propagateTraceContext(Object invokedObject, Object[] methodArgs, Throwable thrown, Object returned, TraceContext traceContext) {
        if (methodArgs==null || methodArgs.length<1){
            return;
        }
        Object kafkaRecord = getRecord(methodArgs);
        String value = traceContext.getTraceparent();
        // traceparent and tracestate are written as two separate headers, each from its own
        // TraceContext getter.
        KafkaIntrospector.setHeader(kafkaRecord, "traceparent", value,logger);
        value = traceContext.getTracestate();
        KafkaIntrospector.setHeader(kafkaRecord, "tracestate", value,logger);
    }

    @Override
    protected SnapshotExitCall populateSnapshot(Object invokedObject, String invokedClassName, String invokedMethodName,
                                                Object[] methodArgs, Throwable thrown, Object returned,
                                                ICurrentTransactionContext transactionContext,
                                                ICurrentRequestContext requestContext,
                                                IRequestDataStore exitCallTracker, CurrentExitCall currentExitCall,
                                                boolean isProcessedByCustomActivity, int callDuration,
                                                IErrorObject errorInfo, ADLevel adLevel){
        // Stays null unless the inner branch creates it, and decorateSnapshotExitCall is still
        // called with that null.
        SnapshotExitCall snapshotExitCall = null;
        boolean snapshotsEnabled = transactionContext != null && transactionContext.isSnapshotEnabled();
        // This interceptor handles the snapshot only when a component ID is set, the exit call
        // limit is not reached and the transaction is not snapshotting; otherwise the base class
        // does. For example, a send that throws, with snapshots off and the limit not reached, is
        // created, saved and counted here.
        if (currentExitCall.getComponentID() != null && !exitCallTracker.isExitCallLimitReached() && !snapshotsEnabled){

         // populating this data only on exception or if this particular exit call is to custom MQ
         if (!isProcessedByCustomActivity &&
                 (thrown != null || AsyncMessagingType.isCustomAsyncMessagingService(getExitPointName()))){
                // Order matters: fetch the snapshot exit call, save the current call with its
                // error info, then increment the global exit call counter.
                snapshotExitCall = exitCallTracker.getSnapshotExitCall(true);
                exitCallTracker.saveCurrentExitCall(errorInfo);
                exitCallTracker.incrementGlobalExitCallCounter();
            }
            return decorateSnapshotExitCall(snapshotExitCall, currentExitCall, invokedObject, invokedClassName,
                    invokedMethodName, methodArgs, thrown, returned, transactionContext, exitCallTracker,
                    snapshotsEnabled, isProcessedByCustomActivity, adLevel);
        } else {
            return super.populateSnapshot(invokedObject, invokedClassName, invokedMethodName, methodArgs, thrown, returned,
                    transactionContext, requestContext, exitCallTracker, currentExitCall, isProcessedByCustomActivity,
                    callDuration, errorInfo, adLevel);
        }
    }

    /***********************************************
     *                                             *
            DISTRIBUTED TRACING FUNCTIONALITY
     *                                             *
     **********************************************/

    @Override
    public boolean isOpenTelemetrySupportedForFramework(){
        // Opts Kafka into the OpenTelemetry path that uses the propagator, attribute and span-name
        // hooks below.
        return true;
    }

    @Override
    protected OtelPropagator<Object> provideAgentPropagator(Object invokedObject, Object[] methodArgs,
                                                                  Object returned) {
        // Precondition: methodArgs holds the ProducerRecord at index 0, as both instrumented send
        // overloads do.
        Object kafkaRecord = getRecord(methodArgs);
        return new KafkaRecordPropagator(kafkaRecord);
    }

    @Override
    protected String provideCorrelationHeader(){
        // Builds the header from the current transaction and its current exit call, not through
        // the per-instance txCorrelator used in propagateTransactionContext.
        ICurrentTransactionContext transactionContext = txMonitor.getCurrentTransaction();
        return TransactionCorrelator.getCorrelationHeader(transactionContext, transactionContext.getCurrentExitCall());
    }

    @Override
    protected List<OtelSpanAttribute> provideAgentSpanAttributes(Object invokedObject, Object[] methodArgs,
                                                                       CurrentExitCall currentExitCall){
        List<OtelSpanAttribute> attributes = new ArrayList<>();
        // Only Kafka exit calls add attributes. Any other exit call type yields an empty list,
        // never null.
        if(currentExitCall instanceof KafkaCurrentExitCall) {
            KafkaCurrentExitCall kafkaCurrentExitCall = (KafkaCurrentExitCall) currentExitCall;
            // otel semantic convention attributes for messaging and the peer
            attributes.add(otelSdk.createOtelSpanAttribute("messaging.destination", kafkaCurrentExitCall.getDetailString()));
            attributes.add(otelSdk.createOtelSpanAttribute("messaging.destination_kind", "topic"));
            // toLowerCase turns the literal into kafka, the lowercase system name used in the
            // messaging attributes.
            attributes.add(otelSdk.createOtelSpanAttribute("messaging.system", "Kafka".toLowerCase()));
            attributes.add(otelSdk.createOtelSpanAttribute("net.peer.name", kafkaCurrentExitCall.getHost()));
            attributes.add(otelSdk.createOtelSpanAttribute("net.peer.port", kafkaCurrentExitCall.getPort()));
            // Extra key/value pairs from the exit call are appended after the fixed attributes. A
            // null map adds none.
            Map<String, String> additionalAttr = kafkaCurrentExitCall.getAdditionalAttributes();
            if (additionalAttr != null) {
                for (String key : additionalAttr.keySet()) {
                    attributes.add(otelSdk.createOtelSpanAttribute(key, additionalAttr.get(key)));
                }
            }

        }
        return attributes;
    }

    @Override
    protected String generateSpanNameFromExitCall(CurrentExitCall currentExitCall){
        if (currentExitCall instanceof KafkaCurrentExitCall) {
            KafkaCurrentExitCall kafkaCurrentExitCall = (KafkaCurrentExitCall) currentExitCall;
            // The span name is the topic followed by send; for example, topic orders gives the
            // name orders send.
            return kafkaCurrentExitCall.getTopicName() + " " + "send";
        } else {
            logger.debug("CurrentExitCall type mismatch. Failed to generate span name.");
            // An empty string, not null, is returned when the exit call is not a Kafka one.
            return "";
        }
    }

    @Override
    protected boolean isFrameworkMQ(){
        // Marks Kafka as a framework message queue.
        return true;
    }

    private Object getRecord(Object[] methodArgs) {
        // Both send overloads take the ProducerRecord as their first parameter. Callers must
        // ensure the array is non-null and non-empty.
        return methodArgs[0];
    }

	@Override
	protected IADLogger getLogger() {
		return logger;
	}
}

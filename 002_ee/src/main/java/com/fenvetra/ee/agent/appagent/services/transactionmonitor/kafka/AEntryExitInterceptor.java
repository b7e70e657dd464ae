/*
 * Base for interceptors that open a business transaction when a message is received, optionally
 * with an incoming OpenTelemetry span, and later report exit call metrics and close it. Subclasses
 * call startBTWithTransactionName first and stopBTAndSendExitMetrics after the receive work. The
 * shared BTHelperForQueueReceive tags the transaction with the subclass's metadata type, so
 * closing and metric reporting act only on a transaction it started. Subclasses supply that
 * metadata type and store the socket correlation object in the current transaction context.
 * Outgoing spans are suppressed: the span here is created as incoming and ended as a consumer
 * span.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.opentelemetry.api.OtelSpan;
import com.fenvetra.ee.opentelemetry.context.propagation.OtelTraceContextProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFTEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFastTransactionExitPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.RequestDataStoreMetadata;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.RequestDataStoreMetadataType;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation.async.AsyncExitRequestMetadata;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.AgentBusinessTransaction;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ComponentLink;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionContinuationInfo;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class AEntryExitInterceptor extends AFastTransactionExitPointInterceptor {

    private IADLogger logger = ADLoggerFactory.getLogger(AEntryExitInterceptor.class);

    private final BTHelperForQueueReceive btHelper;
    private final IConfigurationChannel configChannel;
    /**
     * Used only as the verb in span names. The methodName parameters of the stop and metrics
     * methods shadow it.
     */
    private static final String methodName = "receive";

    protected AEntryExitInterceptor(AFTEPConstructorArgs args, TransactionMonitoringService tms, IConfigurationChannel configChannel) {
        super(args);
        // getDatastoreMetadataType is called here, during superclass construction and before
        // subclass field initializers run, so a subclass must not return a value that depends on
        // its own fields.
        btHelper = new BTHelperForQueueReceive(tms, getDatastoreMetadataType());
        this.configChannel = configChannel;
    }

    /**
     * The transaction is started before any span is created, because createSpan stores the span on
     * the current transaction. The span is skipped when the helper refused or failed to start a
     * transaction, for example because one was already current or no delegate exists. The socket
     * event object is handed to the subclass in every case.
     */
    protected void startBTWithTransactionName(Object invokedObject, Object[] paramValues, Object returnValue, String destination, String txName, String header, Object socketEventCorrelationObject) {
        if(btHelper.startBTWithTransactionName(txName, header)){
            createSpan(invokedObject, paramValues, returnValue, destination);
        }

        setSocketEventInCTC(socketEventCorrelationObject);
    }

    protected void stopBTAndSendExitMetrics(Object invokedObject, String className, String methodName,
                                            Object[] paramValues, int transformationId){
        // Metrics go out before the transaction is closed, because sendExitMetrics reads the
        // current transaction and the marker metadata that closeCurrentBT removes.
        sendExitMetrics(invokedObject,className,methodName,paramValues,transformationId);

        // closeCurrentBT also returns true when no transaction is current, so the consumer span is
        // ended then as well. It returns false for an untagged transaction, leaving its span open.
        if (btHelper.closeCurrentBT()){
            // close incoming span
            endIncomingSpan();
        }
    }

    /**
     * Reports the receive as an exit call of the current transaction, but only when that
     * transaction carries this interceptor's marker and was started without a correlation header.
     */
    private void sendExitMetrics(Object invokedObject, String className, String methodName,
            Object[] paramValues, int transformationId) {
        ICurrentTransactionContext ctc = txMonitor.getBTContext().getCurrentTransaction();
        if(ctc==null){
            logger.debug("no transaction in progress");
            return;
        }
        RequestDataStoreMetadata md = ctc.getRequestDataStore().getRequestDataStoreMetadata(getDatastoreMetadataType());
        if(md==null){
            logger.debug("found a different transaction in progress, not doing anything");
            return;
        }
        // The marker is the AsyncExitRequestMetadata stored by BTHelperForQueueReceive. Its
        // payload is true when a header was passed at start, meaning the transaction was begun
        // through beginOrContinueTransaction.
        AsyncExitRequestMetadata isCorrelationAvailable=(AsyncExitRequestMetadata) md;

        if (Boolean.TRUE.equals(isCorrelationAvailable.getPayLoad())) {
            logger.debug("Since correlation header is available no exit call metrics would be generated");
            return;
        }
        try{
            // The transaction's internal name is passed as the single-element name array for the
            // exit call.
            String tName = ctc.getTransaction().getInternalName();
            // Report Exit Call metrics.
            CurrentExitCall exitCall = createCurrentExitCall(txMonitor.getBTContext(), this,
                    invokedObject, className, methodName, new String[] { tName}, transformationId);

            identifyBackend(exitCall, invokedObject, className,
                            methodName, paramValues, null, null, null);

            AgentBusinessTransaction bt = ctc.getTransaction();

            // With a known component ID, the call is recorded as a link from that component to
            // this agent's component, both in component metrics and in the transaction's
            // registered incoming data.
            if(exitCall.getComponentID() != null) {
                // Register the incoming link from the caller component.
                ComponentLink link = new ComponentLink(exitCall.getComponentID(), configChannel.getComponentIDString(),
                        exitCall.getExitType(), exitCall.getExitSubtype());

                List<ComponentLink> callerComponentList = Arrays.asList(link);

                // Call Caller Component List + Current component -> Collect Component Metrics.
                txMonitor.getComponentMetricReporter().addToIncomingCallOccurrence(link.getFromComponentID(),
                        callerComponentList, link.getExitPointType(), link.getExitPointSubType());

                bt.getPerformanceDataHolder().reportRegisteredIncomingExitCallData(ctc,
                        link.getFromComponentID(), getExitPointType(),
                        getExitPointName(), null, true, exitCall.getElapsedTime(), false,
                        exitCall.isTimeElapsedInNanos(), exitCall, exitCall.getExitComponent(),
                        exitCall.getHeapAllocationsInExit());
            } else {
                // In case we did not capture the Component ID we go on collecting exit call metrics.
                if (exitCall != null && exitCall.getExitCallInfo() != null) {
                    // Without a component ID, the data is reported as unregistered, using the exit
                    // call info and the context's own caller component list. Nothing is reported
                    // when that info is null.
                    bt.getPerformanceDataHolder()
                            .reportUnregisteredExitCallData(ctc, exitCall.getExitCallInfo(),
                                    getExitPointType(), getExitPointName(), ctc.getCallerComponentList(), true,
                                    exitCall.getElapsedTime(), false, exitCall.isTimeElapsedInNanos(), exitCall,
                                    exitCall.getExitComponent(), exitCall.getHeapAllocationsInExit());
                }
            }
        } catch (Exception e) {
            // An Exception from metric reporting is logged here and does not reach the intercepted
            // call.
            logger.error("Exception while sending exit call metrics.", e);
        }
    }
    protected abstract RequestDataStoreMetadataType getDatastoreMetadataType();

    protected abstract void setSocketEventInCTC(Object correlationObject);

    /**
     * Overridden as a no-op so that no outgoing span is created for these calls. The span comes
     * from createSpan instead.
     */
    @Override
    protected void createOutgoingSpan(Object invokedObject, String className, String methodName, Object[] paramValues,
                                      int transformationId, CurrentExitCall currentExitCall,
                                      IBTContext btContext,
                                      ITransactionContinuationInfo correlationInfo) {
        // do nothing
    }

    protected void createSpan(Object invokedObject, Object[] paramValues, Object returnValue, String destination) {
        if(!isOpenTelemetryEnabled()){
            return;
        }

        // With null or empty arguments, the return value becomes the only argument for the
        // propagator and attribute providers. For example, a call with no arguments returning r
        // gives {r}.
        paramValues = paramValues == null || paramValues.length == 0 ? new Object[]{returnValue} : paramValues;

        // For destination "orders" the span is named "orders receive".
        String spanName = destination + " " + this.methodName;
        OtelTraceContextProvider contextProvider =
                otelSdk.createOtelTraceContextProvider(spanName,
                        provideAgentPropagator(invokedObject, paramValues, returnValue),
                        provideAgentSpanAttributes(invokedObject, paramValues, null),
                        Collections.emptyList(), true);
        OtelSpan otelSpan = otelSdk.createIncomingSpan(contextProvider, true);

        // populate otel span in transaction identification context.
        IBTContext btContext = txMonitor.getBTContext();
        // Assumes a current transaction. This holds when createSpan is reached from
        // startBTWithTransactionName after the helper returned true.
        btContext.getCurrentTransaction().getTransactionIdentificationContext().setOtelSpan(otelSpan);
    }

    protected void endIncomingSpan() {
        otelSdk.endConsumerSpan();
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.ExitCallRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.IFastBackendResolver;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentRequestContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IRequestDataStore;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionContinuationInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;
import com.fenvetra.ee.agent.util.log4j.ADLevel;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.opentelemetry.api.OtelPropagator;
import com.fenvetra.ee.opentelemetry.api.OtelSdk;
import com.fenvetra.ee.opentelemetry.api.OtelSpan;
import com.fenvetra.ee.opentelemetry.api.OtelSpanAttribute;
import com.fenvetra.ee.opentelemetry.sdk.AgentOtelSdk;

import java.util.Collections;
import java.util.List;

/**
 * An interceptor of calls that leave the application for a backend. Inside a business
 * transaction it makes an exit call at method begin, identifies its backend, hands the
 * transaction's correlation and trace context on, and at method end times the call and records it
 * with its error. A call made while another exit call of the thread is in progress, as an
 * overload calling another, is part of that call and is not recorded again. Outside a transaction
 * nothing is done.
 */
public abstract class AFastTransactionExitPointInterceptor extends AMethodInterceptor {

    protected final ITransactionMonitor txMonitor;
    protected final OtelSdk otelSdk;

    protected AFastTransactionExitPointInterceptor() {
        this(new AFTEPConstructorArgs(TransactionMonitoringService.getTransactionMonitor(), AgentOtelSdk.getInstance()));
    }

    protected AFastTransactionExitPointInterceptor(AFTEPConstructorArgs args) {
        this.txMonitor = args.getTransactionMonitor();
        this.otelSdk = args.getOtelSdk();
    }

    protected abstract TransactionExitPointType getExitPointType();

    /** The exit point's name, the subtype of its exit calls; by default the interceptor's name. */
    public String getExitPointName() {
        return getName();
    }

    protected IADLogger getLogger() {
        return ADLoggerFactory.getLogger(getClass());
    }

    protected abstract CurrentExitCall createCurrentExitCall(IBTContext btContext,
            AFastTransactionExitPointInterceptor interceptor, Object invokedObject, String className,
            String methodName, Object[] paramValues, int transformationId);

    @Override
    public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId) {
        ICurrentTransactionContext transactionContext = txMonitor.getCurrentTransaction();
        if (transactionContext == null || transactionContext.getCurrentExitCall() != null) {
            return null;
        }
        CurrentExitCall exitCall = createCurrentExitCall(txMonitor.getBTContext(), this, invokedObject, className,
                methodName, paramValues, transformationId);
        if (exitCall == null) {
            return null;
        }
        transactionContext.setCurrentExitCall(exitCall);
        exitCall.setExitCallCounter(transactionContext.incrementAndGetExitCallCounter());
        if (isHostResolverOnMethodBegin(exitCall)) {
            identifyBackend(exitCall, invokedObject, className, methodName, paramValues, null, null, null);
        }
        if (isTransactionCorrelationOnMethodBegin(transformationId)) {
            propagate(invokedObject, className, methodName, paramValues, null, null, transactionContext, transformationId);
        }
        if (isOpenTelemetryEnabled()) {
            createOutgoingSpan(invokedObject, className, methodName, paramValues, transformationId, exitCall,
                    txMonitor.getBTContext(), null);
        }
        return exitCall;
    }

    @Override
    public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId) {
        ICurrentTransactionContext transactionContext = txMonitor.getCurrentTransaction();
        if (!(state instanceof CurrentExitCall) || transactionContext == null) {
            return;
        }
        CurrentExitCall exitCall = (CurrentExitCall) state;
        exitCall.end();
        try {
            if (!isHostResolverOnMethodBegin(exitCall)) {
                identifyBackend(exitCall, invokedObject, className, methodName, paramValues, thrownException,
                        returnValue, null);
            }
            if (isTransactionCorrelationOnMethodEnd(transformationId)) {
                propagate(invokedObject, className, methodName, paramValues, thrownException, returnValue,
                        transactionContext, transformationId);
            }
            Throwable error = thrownException != null ? thrownException : getErrorFromReturnValue(returnValue);
            IErrorObject errorInfo = error == null || !isResponseTimeAndErrorReporter() ? null : new ErrorObject(error);
            if (exitCall.getOtelSpan() != null) {
                exitCall.getOtelSpan().end(error);
            }
            SnapshotExitCall exitCallDetail = new SnapshotExitCall();
            addBackendCallDetailsForSnapshot(exitCall, invokedObject, className, methodName, paramValues,
                    thrownException, returnValue, exitCallDetail);
            exitCall.setSnapshotExitCall(exitCallDetail);
            if (isMetricsReporter()) {
                populateSnapshot(invokedObject, className, methodName, paramValues, thrownException, returnValue,
                        transactionContext, null, transactionContext, exitCall, false,
                        (int) (exitCall.getElapsedTime() / 1000000), errorInfo, errorInfo == null ? ADLevel.INFO : ADLevel.ERROR);
            }
        } finally {
            transactionContext.setCurrentExitCall(null);
        }
    }

    private void propagate(Object invokedObject, String className, String methodName, Object[] paramValues,
            Throwable thrown, Object returned, ICurrentTransactionContext transactionContext, int transformationId) {
        propagateTransactionContext(invokedObject, className, methodName, paramValues, thrown, returned,
                transactionContext, transformationId);
        propagateTraceContext(invokedObject, paramValues, thrown, returned, transactionContext.getTraceContext().newChild());
    }

    /**
     * Registers the backend of the exit call, by the properties its backend resolver gives when
     * the interceptor has one, and attaches it to the call.
     */
    protected void identifyBackend(CurrentExitCall exitCall, Object invokedObject, String className,
            String methodName, Object[] paramValues, Throwable thrownException, Object returnValue,
            Object resolutionContext) {
        IFastBackendResolver resolver = getBackendResolver(invokedObject, className, methodName, paramValues,
                thrownException, returnValue, null, exitCall);
        exitCall.setExitCallInfo(resolver == null ? ExitCallRegistry.getInstance().identify(exitCall, invokedObject)
                : ExitCallRegistry.getInstance().identify(resolver.resolveBackend(exitCall, invokedObject, getLogger())));
    }

    /** The resolver of the exit call's backend; null to identify it by the call's detail. */
    protected IFastBackendResolver getBackendResolver(Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrownException, Object returnValue, IRequestDataStore context,
            CurrentExitCall exitCall) {
        return null;
    }

    /** Whether the call's error is recorded with it. */
    protected boolean isResponseTimeAndErrorReporter() {
        return true;
    }

    /** Whether the context is handed on at method begin. */
    protected boolean isTransactionCorrelationOnMethodBegin(int transformationId) {
        return false;
    }

    /** Whether the context is handed on at method end; by default when not at begin. */
    protected boolean isTransactionCorrelationOnMethodEnd(int transformationId) {
        return !isTransactionCorrelationOnMethodBegin(transformationId);
    }

    /** Whether the backend is identified at method begin; else at method end. */
    protected boolean isHostResolverOnMethodBegin(CurrentExitCall currentExitCall) {
        return true;
    }

    /** Whether the exit call is recorded on the request, with its time and error. */
    protected boolean isMetricsReporter() {
        return true;
    }

    /** Hands the transaction's correlation header to the call, such as in a message header. */
    protected void propagateTransactionContext(Object invokedObject, String invokedClassName, String invokedMethodName,
            Object[] methodArgs, Throwable thrown, Object returned, ICurrentTransactionContext transactionContext,
            int transformationId) {
    }

    /** Hands the trace context of the call on, as traceparent and tracestate. */
    protected void propagateTraceContext(Object invokedObject, Object[] methodArgs, Throwable thrown, Object returned,
            TraceContext traceContext) {
    }

    /** The error a call reports through its return value rather than by throwing; null for none. */
    protected Throwable getErrorFromReturnValue(Object returnValue) {
        return null;
    }

    /**
     * Records the exit call, with its error, on the request. No snapshot is taken here, so null
     * is returned.
     */
    protected SnapshotExitCall populateSnapshot(Object invokedObject, String invokedClassName,
            String invokedMethodName, Object[] methodArgs, Throwable thrown, Object returned,
            ICurrentTransactionContext transactionContext, ICurrentRequestContext requestContext,
            IRequestDataStore exitCallTracker, CurrentExitCall currentExitCall, boolean isProcessedByCustomActivity,
            int callDuration, IErrorObject errorInfo, ADLevel adLevel) {
        exitCallTracker.saveExitCall(currentExitCall, errorInfo);
        return null;
    }

    /** Adds the interceptor's detail of the backend call to the call's snapshot entry. */
    protected void addBackendCallDetailsForSnapshot(CurrentExitCall currentExitCall, Object invokedObject,
            String className, String methodName, Object[] paramValues, Throwable thrownException, Object returnValue,
            SnapshotExitCall exitCallDetail) {
    }

    /** Adds the exit call's detail to its snapshot entry. */
    protected SnapshotExitCall decorateSnapshotExitCall(SnapshotExitCall snapshotExitCall,
            CurrentExitCall currentExitCall, Object invokedObject, String invokedClassName, String invokedMethodName,
            Object[] methodArgs, Throwable thrown, Object returned, ICurrentTransactionContext transactionContext,
            IRequestDataStore exitCallTracker, boolean snapshotsEnabled, boolean isProcessedByCustomActivity,
            ADLevel adLevel) {
        return snapshotExitCall;
    }

    /** Whether the call gets an OpenTelemetry span: the agent's setting is on and the framework has spans. */
    public boolean isOpenTelemetryEnabled() {
        return otelSdk.isEnabled() && isOpenTelemetrySupportedForFramework();
    }

    /**
     * Makes the OpenTelemetry span of the exit call, a child of the span the transaction's entry
     * kept (else of the transaction's trace context), and hands its context on through the
     * framework's propagator; it ends with the call.
     */
    protected void createOutgoingSpan(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId, CurrentExitCall currentExitCall, IBTContext btContext,
            ITransactionContinuationInfo correlationInfo) {
        ICurrentTransactionContext transaction = btContext.getCurrentTransaction();
        OtelSpan entrySpan = transaction.getTransactionIdentificationContext().getOtelSpan();
        String parentTraceparent = entrySpan != null ? entrySpan.getTraceparent()
                : transaction.getTraceContext().getTraceparent();
        currentExitCall.setOtelSpan(otelSdk.createOutgoingSpan(generateSpanNameFromExitCall(currentExitCall),
                isFrameworkMQ(), parentTraceparent,
                provideAgentSpanAttributes(invokedObject, paramValues, currentExitCall),
                provideAgentPropagator(invokedObject, paramValues, null)));
    }

    public boolean isOpenTelemetrySupportedForFramework() {
        return false;
    }

    protected OtelPropagator<Object> provideAgentPropagator(Object invokedObject, Object[] methodArgs, Object returned) {
        return null;
    }

    protected String provideCorrelationHeader() {
        return null;
    }

    protected List<OtelSpanAttribute> provideAgentSpanAttributes(Object invokedObject, Object[] methodArgs,
            CurrentExitCall currentExitCall) {
        return Collections.emptyList();
    }

    protected String generateSpanNameFromExitCall(CurrentExitCall currentExitCall) {
        return "";
    }

    protected boolean isFrameworkMQ() {
        return false;
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.opentelemetry.api.MapPropagator;
import com.fenvetra.ee.opentelemetry.api.OtelPropagator;
import com.fenvetra.ee.opentelemetry.api.OtelSdk;
import com.fenvetra.ee.opentelemetry.api.OtelSpanAttribute;

import java.util.Collections;
import java.util.List;

/**
 * An interceptor of the calls where work enters the application. Outside a business transaction
 * it matches the call to a payload, names the transaction from it and begins it, continuing the
 * caller's when an entry set up its correlation header; at method end it records the call's
 * exception and ends the transaction. Inside a transaction nothing is begun.
 */
public abstract class ATransactionEntryPointInterceptor extends AMethodInterceptor {

    protected final TransactionMonitor transactionMonitor;
    protected final OtelSdk otelSdk;

    protected ATransactionEntryPointInterceptor(ATEPConstructorArgs args) {
        this.transactionMonitor = args.getTransactionMonitor();
        this.otelSdk = args.getOtelSdk();
    }

    /** The payload of the call; null when the call begins no transaction. */
    protected abstract IMatchPointPayload initPayLoad(IBTContext btContext, Object invokedObject, String className,
            String methodName, Object[] paramValues, int transformationId);

    /** The name of the transaction the payload begins; null when it begins none. */
    protected abstract String getTransactionName(IMatchPointPayload payload);

    /** The entry point type of the transactions begun here. */
    protected abstract String getEntryPointType();

    /** Adds how the snapshots of the transaction show the call. */
    protected void addDisplayNameForSnapshot(IBTContext btContext, String className, IMatchPointPayload payload) {
    }

    /** The name of the transaction's span; null to name it after the transaction. */
    protected String provideSpanName(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId, IBTContext btContext) {
        return null;
    }

    public String getLoggerName() {
        return getClass().getName();
    }

    @Override
    public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId) {
        if (transactionMonitor.getCurrentTransaction() != null) {
            return null;
        }
        IMatchPointPayload payload = initPayLoad(transactionMonitor.getBTContext(), invokedObject, className, methodName,
                paramValues, transformationId);
        String transactionName = payload == null ? null : getTransactionName(payload);
        if (transactionName == null) {
            transactionMonitor.setUpCorrelation(null);
            return null;
        }
        ICurrentTransactionContext context = transactionMonitor.beginTransaction(transactionName, null, null,
                getEntryPointType());
        IBTContext btContext = transactionMonitor.getBTContext();
        if (context != null) {
            addDisplayNameForSnapshot(btContext, className, payload);
        }
        if (context != null && isOpenTelemetryEnabled()) {
            String spanName = provideSpanName(invokedObject, className, methodName, paramValues, transformationId, btContext);
            context.getTransactionIdentificationContext().setOtelSpan(otelSdk.createIncomingSpan(
                    otelSdk.createOtelTraceContextProvider(spanName != null ? spanName : transactionName,
                            provideOtelPropagator(invokedObject, paramValues, btContext),
                            provideSpanAttributes(invokedObject, methodName, paramValues, btContext),
                            Collections.emptyList(), true), isMessagingEntryPoint()));
        }
        return context;
    }

    @Override
    public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId) {
        ICurrentTransactionContext context = transactionMonitor.getCurrentTransaction();
        if (state == null || state != context) {
            return;
        }
        if (thrownException != null) {
            context.reportError(new ErrorObject(thrownException));
        }
        if (isOpenTelemetryEnabled()) {
            otelSdk.endConsumerSpan();
        }
        transactionMonitor.endTransaction();
    }

    /** Whether the transaction gets an OpenTelemetry span: the agent's setting is on and the framework has spans. */
    public boolean isOpenTelemetryEnabled() {
        return otelSdk != null && otelSdk.isEnabled() && isOpenTelemetrySupportedForFramework();
    }

    public boolean isOpenTelemetrySupportedForFramework() {
        return true;
    }

    /** Whether the entry receives messages, whose spans are a consumer's; else they are a server's. */
    protected boolean isMessagingEntryPoint() {
        return false;
    }

    /**
     * Where the span's parent is read from: by default the caller's traceparent that an entry set
     * up for the transaction, else the transaction's own trace context.
     */
    protected OtelPropagator provideOtelPropagator(Object invokedObject, Object[] paramValues, IBTContext btContext) {
        CurrentTransactionContext context = (CurrentTransactionContext) btContext.getCurrentTransaction();
        return new MapPropagator(Collections.singletonMap("traceparent", context.getCallerTraceparent() != null
                ? context.getCallerTraceparent() : context.getTraceContext().getTraceparent()));
    }

    protected List<OtelSpanAttribute> provideSpanAttributes(Object invokedObject, String methodName, Object[] paramValues,
            IBTContext btContext) {
        return Collections.singletonList(otelSdk.createOtelSpanAttribute("entry.type", getEntryPointType()));
    }
}

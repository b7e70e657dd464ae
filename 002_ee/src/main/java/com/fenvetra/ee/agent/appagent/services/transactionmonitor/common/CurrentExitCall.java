package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.opentelemetry.api.OtelSpan;

/**
 * One call that a transaction makes out to a backend: its kind, the backend it reached, how long
 * it took and the error it ended with.
 */
public abstract class CurrentExitCall {

    private final TransactionExitPointType exitType;
    private final String exitSubtype;
    private final long startNanos = System.nanoTime();
    private long elapsedNanos = -1;
    private ExitCallInfo exitCallInfo;
    private IErrorObject error;
    private OtelSpan otelSpan;
    private SnapshotExitCall snapshotExitCall;
    private int exitCallCounter;

    protected CurrentExitCall(TransactionExitPointType exitType, String exitSubtype) {
        this.exitType = exitType;
        this.exitSubtype = exitSubtype;
    }

    /** An exit call of the kind its interceptor names: the exit point type, and its name as subtype. */
    protected CurrentExitCall(AFastTransactionExitPointInterceptor interceptor) {
        this(interceptor.getExitPointType(), interceptor.getExitPointName());
    }

    public TransactionExitPointType getExitType() {
        return exitType;
    }

    public String getExitSubtype() {
        return exitSubtype;
    }

    /** What the call reached within its backend, such as a topic or a query; by default its subtype. */
    public String getDetailString() {
        return exitSubtype;
    }

    /** The key by which the backend is known; by default its detail. */
    public String getOldFashionedCacheKey(Object invokedObject) {
        return getDetailString();
    }

    /** The id of the application component the backend resolved to; null while unresolved. */
    public Long getComponentID() {
        return null;
    }

    /** The component the backend resolved to; null while unresolved. */
    public AExitComponent getExitComponent() {
        return null;
    }

    /** The heap allocations made during the call; this agent counts none. */
    public long getHeapAllocationsInExit() {
        return 0;
    }

    public void end() {
        elapsedNanos = System.nanoTime() - startNanos;
    }

    /** Nanoseconds from creation to end; see isTimeElapsedInNanos. */
    public long getElapsedTime() {
        return elapsedNanos;
    }

    public boolean isTimeElapsedInNanos() {
        return true;
    }

    public ExitCallInfo getExitCallInfo() {
        return exitCallInfo;
    }

    public void setExitCallInfo(ExitCallInfo exitCallInfo) {
        this.exitCallInfo = exitCallInfo;
    }

    /** The call's OpenTelemetry span; null when it has none. */
    public OtelSpan getOtelSpan() {
        return otelSpan;
    }

    public void setOtelSpan(OtelSpan otelSpan) {
        this.otelSpan = otelSpan;
    }

    /** The number the request gave this exit call at its begin, which its correlation header carries. */
    public int getExitCallCounter() {
        return exitCallCounter;
    }

    public void setExitCallCounter(int exitCallCounter) {
        this.exitCallCounter = exitCallCounter;
    }

    /** The call as snapshots show it; null until the call ended. */
    public SnapshotExitCall getSnapshotExitCall() {
        return snapshotExitCall;
    }

    public void setSnapshotExitCall(SnapshotExitCall snapshotExitCall) {
        this.snapshotExitCall = snapshotExitCall;
    }

    public IErrorObject getError() {
        return error;
    }

    public void setError(IErrorObject error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return exitSubtype + " exit to " + getDetailString() + " (" + exitCallInfo + ") in "
                + (elapsedNanos / 1000000) + " ms" + (error == null ? "" : ", error " + error.getErrorMessage());
    }
}

/*
 * Holds the state of one business transaction request. Each thread working for the request keeps
 * its own exit call in progress here, and saveCurrentExitCall or saveExitCall append it, with its
 * error, to the request's shared list up to a fixed limit. Errors reported directly, by saved exit
 * calls or as logged messages go to one error handler built from the transaction and monitor.
 * endSegment, run when the request ends, marks it ended and hands its duration, errors and saved
 * exit calls to the transaction's performance data holder. The context doubles as its own request
 * data store, and two counters number its exit calls.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.services.resources.spi.IResource;
import com.fenvetra.ee.agent.appagent.services.resources.spi.IThreadPoolResource;
import com.fenvetra.ee.agent.appagent.services.snapshot.Snapshot;
import com.fenvetra.ee.agent.appagent.services.snapshot.SnapshotCluster;
import com.fenvetra.ee.agent.appagent.services.snapshot.SnapshotExitCallSummary;
import com.fenvetra.ee.agent.appagent.services.snapshot.callstack.RootNode;
import com.fenvetra.ee.agent.appagent.services.snapshot.policy.SnapshotPolicyHandler;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics.GeneralPerformanceDataHolder;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.segment.ServerTransaction;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.eum.EUMContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.exitpoint.TurboMetricDataHolder;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.AgentBusinessTransaction;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ComponentLink;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentRequestContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IRequestDataStore;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionContinuationInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;
import com.fenvetra.ee.agent.util.collection.hppc.LongArrayList;
import com.fenvetra.ee.apm.appagent.api.DataScope;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.util.reflect.DataGathererErrorCheck;
import com.fenvetra.ee.util.spi.IAgentAtomicInteger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of one business transaction request on its thread: the transaction, the request's
 * id and trace, the exit call in progress on each of its threads and the exit calls and errors
 * recorded so far. The members that no part of this agent reaches yet throw
 * UnsupportedOperationException.
 */
public class CurrentTransactionContext implements ICurrentTransactionContext, ITransactionContinuationInfo {

    /** At most this many exit calls of a request are recorded. */
    static final int EXIT_CALL_LIMIT = 500;

    /**
     * The transaction whose internal name, error handler and performance data holder the request
     * uses.
     */
    private final AgentBusinessTransaction transaction;
    /**
     * Wall-clock start in milliseconds, taken when the context is made; endSegment measures the
     * request's duration from it.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Copy-on-write, so exit calls saved from several threads can be added while endSegment,
     * toString or getSavedExitCalls iterate over a snapshot of the list.
     */
    private final List<CurrentExitCall> savedExitCalls = new CopyOnWriteArrayList<CurrentExitCall>();
    /**
     * Receives each error the request reports, including those of saved exit calls and logged
     * error messages.
     */
    private final ErrorHandler errorHandler;
    private final ServerTransaction serverTransaction = new ServerTransaction();
    /**
     * A concurrent map, so any thread of the request can add user data; toString shows it only
     * when non-empty.
     */
    private final Map<String, String> userData = new ConcurrentHashMap<String, String>();
    /**
     * Holds at most one value per metadata type; a put replaces the former value.
     */
    private final Map<RequestDataStoreMetadataType, RequestDataStoreMetadata> metadata =
            new EnumMap<RequestDataStoreMetadataType, RequestDataStoreMetadata>(RequestDataStoreMetadataType.class);
    private String requestGuid;
    private TraceContext traceContext;
    private String correlationHeader;
    /**
     * When set, the entry point interceptor's default propagator uses it as the span parent's
     * traceparent instead of the trace context's own.
     */
    private String callerTraceparent;
    private boolean continuingTransaction;
    private boolean snapshotEnabled;
    /**
     * Starts as a new empty snapshot rather than null, and changes only through setSnapshot.
     */
    private Snapshot snapshot = new Snapshot();
    private boolean transactionEnded;
    /**
     * One slot per thread for this context: each thread of the request sees only the exit call it
     * set, and a thread that set none reads null.
     */
    private final ThreadLocal<CurrentExitCall> currentExitCall = new ThreadLocal<CurrentExitCall>();
    /**
     * Numbers every exit call; unlike the correlated counter it is read and incremented without a
     * lock.
     */
    private int globalExitCallCounter;
    /**
     * Numbers only the exit calls that carry correlation; read and incremented under this object's
     * lock.
     */
    private int correlatedExitCallCounter;
    /**
     * Made with the context and never replaced, since its setter throws.
     */
    private final TransactionIdentificationContext transactionIdentificationContext = new TransactionIdentificationContext();

    /**
     * startTime is fixed here, while requestGuid and traceContext can later be replaced through
     * their setters.
     */
    public CurrentTransactionContext(AgentBusinessTransaction transaction, String requestGuid, TraceContext traceContext,
            ITransactionMonitor txMonitor) {
        this.transaction = transaction;
        // The error handler is bound to the same transaction and monitor, so every error of this
        // request is reported against this transaction.
        this.errorHandler = new ErrorHandler(transaction, txMonitor);
        this.requestGuid = requestGuid;
        this.traceContext = traceContext;
    }

    /**
     * Shared by the members no part of this agent reaches; each call makes a new exception.
     */
    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Not reached by this agent");
    }

    /** The transaction's segments. */
    public ServerTransaction getServerTransaction() {
        return serverTransaction;
    }

    public AgentBusinessTransaction getTransaction() {
        return transaction;
    }

    public String getTransactionName() {
        return transaction.getInternalName();
    }

    public String getRequestGUID() {
        return requestGuid;
    }

    public void setRequestGUID(String requestGuid) {
        this.requestGuid = requestGuid;
    }

    public TraceContext getTraceContext() {
        return traceContext;
    }

    public void setTraceContext(TraceContext traceContext) {
        this.traceContext = traceContext;
    }

    /** The correlation header the request continued from; null for an originating request. */
    public String getCorrelationHeader() {
        return correlationHeader;
    }

    public void setCorrelationHeader(String correlationHeader) {
        this.correlationHeader = correlationHeader;
    }

    /** The caller's traceparent that an entry set up for the request; null when there was none. */
    public String getCallerTraceparent() {
        return callerTraceparent;
    }

    public void setCallerTraceparent(String callerTraceparent) {
        this.callerTraceparent = callerTraceparent;
    }

    public boolean isContinuingTransaction() {
        return continuingTransaction;
    }

    /**
     * Set apart from the header; toString shows the header only while this flag is true.
     */
    public void setContinuingTransaction(boolean continuingTransaction) {
        this.continuingTransaction = continuingTransaction;
    }

    public boolean isSnapshotEnabled() {
        return snapshotEnabled;
    }

    public void setSnapshotEnabled(boolean snapshotEnabled) {
        this.snapshotEnabled = snapshotEnabled;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isTransactionEnded() {
        return transactionEnded;
    }

    public void setTransactionEnded(boolean transactionEnded) {
        this.transactionEnded = transactionEnded;
    }

    public IRequestDataStore getRequestDataStore() {
        // The context is itself the store, so the metadata methods below are the store's.
        return this;
    }

    public CurrentExitCall getCurrentExitCall() {
        return currentExitCall.get();
    }

    public void setCurrentExitCall(CurrentExitCall currentExitCall) {
        // Sets only the calling thread's slot; other threads of the request keep theirs.
        this.currentExitCall.set(currentExitCall);
    }

    public void saveCurrentExitCall(IErrorObject error) {
        // Saves the calling thread's exit call without clearing the slot; an empty slot saves
        // nothing.
        saveExitCall(currentExitCall.get(), error);
    }

    /** Records the exit call with its error, unless the request's limit of exit calls is reached. */
    public void saveExitCall(CurrentExitCall current, IErrorObject error) {
        // Example: with 499 saved, the next call is added and makes 500; from then on every call
        // is dropped, and its error is neither set on the call nor reported.
        if (current == null || isExitCallLimitReached()) {
            return;
        }
        // The given error, null included, replaces any error the call carried.
        current.setError(error);
        savedExitCalls.add(current);
        if (error != null) {
            // Only non-null errors reach the handler, so endSegment later reports them with the
            // request's other errors.
            errorHandler.reportError(error);
        }
    }

    public List<CurrentExitCall> getSavedExitCalls() {
        // A copy, so callers can change it without touching the saved calls.
        return new ArrayList<CurrentExitCall>(savedExitCalls);
    }

    public boolean isExitCallLimitReached() {
        // Once true it stays true, since saved exit calls can only be appended.
        return savedExitCalls.size() >= EXIT_CALL_LIMIT;
    }

    /** The number of the request's latest exit call that carries correlation. */
    public synchronized int getCorrelatedExitCallCounter() {
        return correlatedExitCallCounter;
    }

    public synchronized int incrementAndGetExitCallCounter() {
        // Pre-increment from 0: the first call returns 1, the second 2, and
        // getCorrelatedExitCallCounter then reads 2.
        return ++correlatedExitCallCounter;
    }

    public int incrementGlobalExitCallCounter() {
        // Also pre-increment from 0, so the first exit call is numbered 1.
        return ++globalExitCallCounter;
    }

    public int getGlobalExitCallCounter() {
        return globalExitCallCounter;
    }

    /** No snapshot is taken of the request's exit calls, so there is no entry. */
    public SnapshotExitCall getSnapshotExitCall(boolean saveOnly) {
        return null;
    }

    public boolean reportError(IErrorObject errObj) {
        // Returns whatever the handler answers for the report.
        return errorHandler.reportError(errObj);
    }

    public Collection<IErrorObject> getErrors() {
        // A copy of the handler's errors, so callers cannot change the handler's collection
        // through it.
        return new ArrayList<IErrorObject>(errorHandler.getErrors());
    }

    public boolean isErrorInTransaction() {
        return errorHandler.hasError();
    }

    public List<ComponentLink> getCallerComponentList() {
        // A new empty list on each call, so adding to it changes nothing here; the setter throws.
        return new ArrayList<ComponentLink>();
    }

    public RequestDataStoreMetadata getRequestDataStoreMetadata(RequestDataStoreMetadataType type) {
        // Null when no value was stored for the type.
        return metadata.get(type);
    }

    public void setRequestDataStoreMetadata(RequestDataStoreMetadataType type, RequestDataStoreMetadata value) {
        metadata.put(type, value);
    }

    public boolean containsRequestDataStoreMetadataKey(RequestDataStoreMetadataType type) {
        return metadata.containsKey(type);
    }

    public RequestDataStoreMetadata removeRequestDataStoreMetadataKey(RequestDataStoreMetadataType type) {
        // Returns the removed value, or null when the type had none.
        return metadata.remove(type);
    }

    /**
     * Ends the request: its time and errors and its exit calls by backend go to the business
     * transaction's performance data.
     */
    public void endSegment(ICurrentRequestContext currentRequestContext) {
        // Marked ended before anything is reported.
        transactionEnded = true;
        // Example: a request that started at 10,000 ms and ends at 10,250 ms is reported as 250
        // ms.
        transaction.getPerformanceDataHolder().reportRequest(System.currentTimeMillis() - startTime);
        // The handler reports its errors only when it holds at least one.
        if (isErrorInTransaction()) {
            errorHandler.reportErrors();
        }
        for (CurrentExitCall exitCall : savedExitCalls) {
            // Each saved call is keyed by subtype and detail joined by a space, and its
            // nanoseconds are cut to whole milliseconds: 2,700,000 ns reports 2 ms. A call never
            // ended keeps -1 ns, which divides to 0 ms; a call with an error is flagged as failed.
            transaction.getPerformanceDataHolder().reportExitCall(exitCall.getExitSubtype() + " " + exitCall.getDetailString(),
                    exitCall.getElapsedTime() / 1000000, exitCall.getError() != null);
        }
    }

    @Override
    public String toString() {
        // Null when there are no errors; otherwise trimmed, with each newline turned into a
        // semicolon and space, so two lines a and b with a trailing newline show as a; b.
        String errors = errorHandler.getErrorDescription();
        return "request " + requestGuid + " of " + transaction + (continuingTransaction ? " continuing " + correlationHeader : "")
                + ", exit calls " + savedExitCalls + (userData.isEmpty() ? "" : ", user data " + userData) + (errors == null ? "" : ", errors " + errors.trim().replace("\n", "; "));
    }

    public ICurrentTransactionContext getOriginalCTC() {
        // Like every member below that calls unsupported(), this throws
        // UnsupportedOperationException whenever reached.
        throw unsupported();
    }

    public TransactionDataHandler getDataHandler() {
        throw unsupported();
    }

    public void setDataHandler(TransactionDataHandler transactionDataHandler) {
        throw unsupported();
    }

    public void setCallerComponentList(List<ComponentLink> callerComponentList) {
        throw unsupported();
    }

    public void setDevModeEnabled(boolean devModeEnabled) {
        throw unsupported();
    }

    public boolean isDevModeEnabled() {
        throw unsupported();
    }

    public Snapshot createSnapshot(String uuid, String name, SnapshotPolicyHandler policyHandler) {
        throw unsupported();
    }

    public Snapshot createSnapshot(String uuid, String name, SnapshotPolicyHandler policyHandler, SnapshotExitCallSummary exitCallSummary) {
        throw unsupported();
    }

    public Snapshot getSnapshot() {
        // Returns the field, while both createSnapshot variants throw; setSnapshot is the only way
        // to change it.
        return snapshot;
    }

    public void setSnapshot(Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    public SnapshotCluster provideSnapshotCluster(SnapshotPolicyHandler policyHandler) {
        throw unsupported();
    }

    public void shutDownSnapshotCluster() {
        throw unsupported();
    }

    public String getErrorDetail() {
        throw unsupported();
    }

    public void setDoNotPropagate(boolean isDoNotPropagate) {
        throw unsupported();
    }

    public boolean isDoNotPropagate() {
        throw unsupported();
    }

    public String getTransactionIdentifier() {
        throw unsupported();
    }

    public void setTransactionIdentifier(String identifier) {
        throw unsupported();
    }

    public boolean isActiveTransaction() {
        throw unsupported();
    }

    public void setActiveTransaction(boolean isActive) {
        throw unsupported();
    }

    public void setActivityName(String activityName) {
        throw unsupported();
    }

    public String getSlowInflightRequestMessage() {
        throw unsupported();
    }

    public boolean isSlowInflightRequest() {
        throw unsupported();
    }

    public void setSlowInflightRequestMessage(String slowInflightRequestMessage) {
        throw unsupported();
    }

    public ThresholdCompareResult getThresholdCompareResult() {
        throw unsupported();
    }

    public void setThresholdCompareResult(ThresholdCompareResult thresholdCompareResult) {
        throw unsupported();
    }

    public void setInvalidated() {
        throw unsupported();
    }

    public boolean isInvalidated() {
        throw unsupported();
    }

    public HeaderChain getHeaderChain() {
        throw unsupported();
    }

    public void setHeaderChain(HeaderChain headerChain) {
        throw unsupported();
    }

    public boolean isAsync() {
        throw unsupported();
    }

    public RequestUserExperience getRequestExperience() {
        throw unsupported();
    }

    public void setRequestExperience(RequestUserExperience requestExperience) {
        throw unsupported();
    }

    public boolean isStalledRequest() {
        throw unsupported();
    }

    public void setStallEventMsg(String stallEventMsg) {
        throw unsupported();
    }

    public String getStallEventMsg() {
        throw unsupported();
    }

    public boolean isMarkedSlowByInflightChecker() {
        throw unsupported();
    }

    public String getSkewAdjustedBeginTimestamp() {
        throw unsupported();
    }

    public void setSkewAdjustedBeginTimestamp(String skewAdjustedBeginTimestamp) {
        throw unsupported();
    }

    public long getNodeBeginTimestamp() {
        throw unsupported();
    }

    public void setMarkedSlowByInflightChecker(boolean taggedSlowByInflightChecker) {
        throw unsupported();
    }

    public boolean isMultiThreadedTransaction() {
        throw unsupported();
    }

    public void setMultiThreadedTransaction(boolean multiThreadedTransaction) {
        throw unsupported();
    }

    public boolean isBackgroundTask() {
        throw unsupported();
    }

    public void setBackgroundTask(boolean isBackgroundTask) {
        throw unsupported();
    }

    public String getGlueOperationName() {
        throw unsupported();
    }

    public void setGlueOperationName(String glueOperationName) {
        throw unsupported();
    }

    public IMatchPointPayload getPayload() {
        throw unsupported();
    }

    public void setPayload(IMatchPointPayload payload) {
        throw unsupported();
    }

    public boolean isEueHeaderAddedToResponse() {
        throw unsupported();
    }

    public void setEueHeaderAddedToResponse(boolean headerValue) {
        throw unsupported();
    }

    public boolean isErrorCodeSet() {
        throw unsupported();
    }

    public void setErrorCodeSet(boolean errCodeSet) {
        throw unsupported();
    }

    public boolean isDoNotResolve() {
        throw unsupported();
    }

    public void setDoNotResolve(boolean doNotResolve) {
        throw unsupported();
    }

    public IMatchPointPayload getOwnerMatchPointPayload() {
        throw unsupported();
    }

    public void setOwnerMatchPointPayload(IMatchPointPayload ownerMatchPointPayload) {
        throw unsupported();
    }

    public void incrementContentLength(int length) {
        throw unsupported();
    }

    public int getContentLength() {
        throw unsupported();
    }

    public TransactionIdentificationContext getTransactionIdentificationContext() {
        // The getter works while the setter below throws, so all callers share the instance made
        // with the context; the entry point interceptor stores the transaction's span on it.
        return transactionIdentificationContext;
    }

    public void setTransactionIdentificationContext(TransactionIdentificationContext transactionIdentificationContext) {
        throw unsupported();
    }

    public long getSnapshotCacheId() {
        throw unsupported();
    }

    public void setSnapshotCacheId(long snapshotCacheId) {
        throw unsupported();
    }

    public boolean mustTakeSnapshot() {
        throw unsupported();
    }

    public String getRootNodeEntryClass() {
        throw unsupported();
    }

    public String getRootNodeEntryMethod() {
        throw unsupported();
    }

    public void setRootNode(RootNode rootNode) {
        throw unsupported();
    }

    public void setParentBusinessTransaction(AgentBusinessTransaction parentBT) {
        throw unsupported();
    }

    public AgentBusinessTransaction getParentBusinessTransaction() {
        throw unsupported();
    }

    public void setEUMContext(EUMContext eumContext) {
        throw unsupported();
    }

    public EUMContext getEUMContext() {
        throw unsupported();
    }

    public void addServiceEndPointId(long serviceEndPointId) {
        throw unsupported();
    }

    public LongArrayList getServiceEndPointIds() {
        throw unsupported();
    }

    public void setReportBTMetrics(boolean reportBTMetrics) {
        throw unsupported();
    }

    public boolean isReportBTMetrics() {
        throw unsupported();
    }

    public void flushMetrics() {
        throw unsupported();
    }

    public void reportMetrics(boolean flushMatchPoint, boolean reportToATs, GeneralPerformanceDataHolder generalMetricHolder, long tickNumber) {
        throw unsupported();
    }

    public void reportTurboMetrics(boolean flushMatchPoint, TurboMetricDataHolder turboMetricHolder, long tickNumber, boolean forceReport) {
        throw unsupported();
    }

    public boolean isRequiresAsyncRootNodeInCallGraph() {
        throw unsupported();
    }

    public void setRequiresAsyncRootNodeInCallGraph(boolean requiresAsyncRootNodeInCallGraph) {
        throw unsupported();
    }

    public String getClassNameAnchorForCustomRootNodeInCallGraph() {
        throw unsupported();
    }

    public void setClassNameAnchorForCustomRootNodeInCallGraph(String className) {
        throw unsupported();
    }

    public String getMethodNameAnchorForCustomRootNodeInCallGraph() {
        throw unsupported();
    }

    public void setMethodNameAnchorForCustomRootNodeInCallGraph(String methodName) {
        throw unsupported();
    }

    public TurboMetricDataHolder getTurboMetricHolder(long entryPointCounterId, boolean beginTimestamp) {
        throw unsupported();
    }

    public boolean isEteLatencyDefinedTransaction() {
        throw unsupported();
    }

    public void setEteLatencyDefinedTransaction(boolean isEteLatencyDefinedTransaction) {
        throw unsupported();
    }

    public boolean isAsyncContinuationTransaction() {
        throw unsupported();
    }

    public boolean hasETELatencyLatencyTimeBeenReported() {
        throw unsupported();
    }

    public void setIsAsync2ContinuingTransaction(boolean isAsync2ContinuingTransaction) {
        throw unsupported();
    }

    public String getParentTransactionGUID() {
        throw unsupported();
    }

    public boolean isSnapshotEnabledForCrossAppBT() {
        throw unsupported();
    }

    public void setNumberOfHeapAllocations(long numHeapAllocations) {
        throw unsupported();
    }

    public long getNumberOfHeapAllocations() {
        throw unsupported();
    }

    public int incrementAndGetInProcessSegmentsCount() {
        throw unsupported();
    }

    public IAgentAtomicInteger getInProcessSegmentsCounter() {
        throw unsupported();
    }

    public void setInProcessSegmentsCounter(IAgentAtomicInteger inProcessSegmentsCounter) {
        throw unsupported();
    }

    public boolean isComponentIdCorrected() {
        throw unsupported();
    }

    public void setComponentIdCorrected(boolean corrected) {
        throw unsupported();
    }

    public IThreadPoolResource getAssociatedThreadPool() {
        throw unsupported();
    }

    public void notifyResourceOwned(IResource resource, Object identifier) {
        throw unsupported();
    }

    public void notifyResourceNotOwned(IResource resource, Object identifier) {
        throw unsupported();
    }

    public void notifyWaitingForResource(IResource resource) {
        throw unsupported();
    }

    public IResource getWaitingForResource() {
        throw unsupported();
    }

    public long getTimeWaitingForThreadPool() {
        throw unsupported();
    }

    public void incrementResourceTime(IResource resource, String operation, long time) {
        throw unsupported();
    }

    public void incrementResourceAggregatorsAtEndOfTran() {
        throw unsupported();
    }

    public ResourceUsageHolder getResourceUsageHolder() {
        throw unsupported();
    }

    public void setAsyncTransaction(boolean isAsyncTransaction) {
        throw unsupported();
    }

    public boolean isAsyncTransaction() {
        throw unsupported();
    }

    public void setStartOfAsync(boolean isStartOfAsync) {
        throw unsupported();
    }

    public boolean isStartOfAsync() {
        throw unsupported();
    }

    public void setDispatched(boolean isDispatched) {
        throw unsupported();
    }

    public boolean isDispatched() {
        throw unsupported();
    }

    public boolean isRegistered() {
        throw unsupported();
    }

    public boolean isSocketEventNotified() {
        throw unsupported();
    }

    public void setSocketEventNotified(boolean socketEventNotified) {
        throw unsupported();
    }

    public void reportSegmentUnlessInExecutorMode() {
        throw unsupported();
    }

    public void setTotalTime(int totalTime) {
        throw unsupported();
    }

    public int getTotalTime() {
        throw unsupported();
    }

    public void prepareToFinishSnapshot() {
        throw unsupported();
    }

    public void removeSavedExitCall(CurrentExitCall exitCall) {
        // Saved exit calls can only be appended: removing or replacing them throws.
        throw unsupported();
    }

    public void setSavedExitCalls(List<CurrentExitCall> currentExitCalls) {
        throw unsupported();
    }

    public void addQuery(SnapshotExitCall query) {
        throw unsupported();
    }

    public List<SnapshotExitCall> getQueries() {
        throw unsupported();
    }

    public Map<String,Map<String,SnapshotExitCall>>[] getQueryMaps() {
        throw unsupported();
    }

    public void saveCRCQueries() {
        throw unsupported();
    }

    public List<SnapshotExitCall> getCRCQueries() {
        throw unsupported();
    }

    public Map<String, String> getUserData() {
        // Returns the live concurrent map, not a copy, so callers' puts show up in toString.
        return userData;
    }

    public String getCorrelatedSequenceString() {
        throw unsupported();
    }

    public void setCorrelatedSequenceString(String corrSeqStr) {
        throw unsupported();
    }

    public boolean addDataForMethod(Object obj, String incomingDataMethodClassName, String incomingDataMethodMethodName, Object[] incomingDataMethodParams, Throwable throwable, Object returnObject, int currentCount) {
        throw unsupported();
    }

    public void addInfoPointData(String infoPointName, int infoPointId) {
        throw unsupported();
    }

    /** An error the application logged while serving the request. */
    public IErrorObject addErrorLogMessage(IErrorObject errorObject) {
        // Passed to the handler as a thread error with null as the second argument; the same
        // object is returned to the caller.
        errorHandler.reportThreadError(errorObject, null);
        return errorObject;
    }

    public int getNextErrorLogMessageCounter() {
        throw unsupported();
    }

    public boolean isSQLCaptureLimitReached() {
        throw unsupported();
    }

    public void recycleSqlQueryMaps() {
        throw unsupported();
    }

    public Object[] getExitCallsForBackendMonitoring() {
        throw unsupported();
    }

    public void retainExitCallSummaryIfNotSaved(boolean transactionFailed, ICurrentTransactionContext currentTransactionContext) {
        throw unsupported();
    }

    public Map<String, int[][]> getUnSavedExitCalls() {
        throw unsupported();
    }

    public Map<String, Map<String, ExitCallStats>> getUnSavedGenericExitCalls() {
        throw unsupported();
    }

    public boolean incrementDeferredExitCallCounterIfPossible() {
        throw unsupported();
    }

    public int getNumOfCustomActivityHandOffs() {
        throw unsupported();
    }

    public void incrementNumOfCustomActivityHandOffs() {
        throw unsupported();
    }

    public void decrementNumOfCustomActivityHandOffs() {
        throw unsupported();
    }

    public void addCustomActivityHandOff(SnapshotExitCall exitCall) {
        throw unsupported();
    }

    public boolean isCustomActivityHandOffWarnAlreadyLogged() {
        throw unsupported();
    }

    public void setCustomActivityHandOffWarnAlreadyLogged(boolean isWarnLogged) {
        throw unsupported();
    }

    public void incrementNestedAsyncCallsInsideCustomExits() {
        throw unsupported();
    }

    public int getNumOfNestedAsyncCallsInsideCustomExits() {
        throw unsupported();
    }

    public boolean isPojoDataGathererLimitReached() {
        throw unsupported();
    }

    public void setDataGatherers(List<IRequestDataGatherer> dataGatherers) {
        throw unsupported();
    }

    public List<IRequestDataGatherer> getDataGatherers() {
        throw unsupported();
    }

    public void addCustomDataGatherer(IRequestDataGatherer rdg) {
        throw unsupported();
    }

    public List<IRequestDataGatherer> getCustomDataGatherers() {
        throw unsupported();
    }

    public boolean addCustomSnapshotData(String key, Object value, Set<DataScope> hint) {
        // Custom snapshot and analytics data are not kept; of the data callers add, only the user
        // data map holds it.
        throw unsupported();
    }

    public boolean addCustomAnalyticsData(String key, Object value, Set<DataScope> hint) {
        throw unsupported();
    }

    public boolean invokeTransformObjectAndAddData(Object obj, MethodInvocationDataGathererConfig newDataCollector, DataGathererErrorCheck errorCheck) {
        throw unsupported();
    }
}

/*
 * Declares the per-transaction context contract. It combines the request data store, the base
 * context and socket usage reporting with accessors for naming, snapshots, errors, correlation and
 * trace headers, async and multi-threaded flags, service endpoints, metrics and resource tracking.
 * Many members are getter and setter pairs. Others, such as createSnapshot, reportError,
 * reportMetrics and endSegment, do work rather than store a value. Only signatures are fixed here,
 * so units, nullability and call order are left to implementations.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.agent.appagent.services.resources.spi.IResource;
import com.fenvetra.ee.agent.appagent.services.resources.spi.IThreadPoolResource;
import com.fenvetra.ee.agent.appagent.services.snapshot.Snapshot;
import com.fenvetra.ee.agent.appagent.services.snapshot.SnapshotCluster;
import com.fenvetra.ee.agent.appagent.services.snapshot.SnapshotExitCallSummary;
import com.fenvetra.ee.agent.appagent.services.snapshot.callstack.RootNode;
import com.fenvetra.ee.agent.appagent.services.snapshot.policy.SnapshotPolicyHandler;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.HeaderChain;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ResourceUsageHolder;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ThresholdCompareResult;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionDataHandler;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionIdentificationContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics.GeneralPerformanceDataHolder;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.eum.EUMContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.exitpoint.TurboMetricDataHolder;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.ICurrentTransactionContextBase;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.ISocketUsageReporter;
import com.fenvetra.ee.agent.util.collection.hppc.LongArrayList;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.util.spi.IAgentAtomicInteger;

import java.util.Collection;
import java.util.List;

/**
 * Implementers must also satisfy IRequestDataStore, ICurrentTransactionContextBase and
 * ISocketUsageReporter. getRequestDataStore separately returns an IRequestDataStore, which an
 * implementation may or may not make the context itself.
 */
public interface ICurrentTransactionContext extends IRequestDataStore, ICurrentTransactionContextBase, ISocketUsageReporter {
	AgentBusinessTransaction getTransaction();

	/**
	 * Returns a context of this same interface type, so code holding one context can reach a
	 * related one without knowing the implementation.
	 */
	ICurrentTransactionContext getOriginalCTC();

	String getTransactionName();

	TransactionDataHandler getDataHandler();

	void setDataHandler(TransactionDataHandler transactionDataHandler);

	void setCallerComponentList(List<ComponentLink> callerComponentList);

	boolean isContinuingTransaction();

	void setContinuingTransaction(boolean continuingTransaction);

	void setSnapshotEnabled(boolean snapshotEnabled);

	void setDevModeEnabled(boolean devModeEnabled);

	boolean isDevModeEnabled();

	Snapshot createSnapshot(String uuid, String name, SnapshotPolicyHandler policyHandler);

	/**
	 * Same as the three-argument overload plus a SnapshotExitCallSummary. getSnapshot and
	 * setSnapshot expose the held snapshot apart from these factories.
	 */
	Snapshot createSnapshot(String uuid, String name, SnapshotPolicyHandler policyHandler, SnapshotExitCallSummary exitCallSummary);

	Snapshot getSnapshot();

	void setSnapshot(Snapshot snapshot);

	SnapshotCluster provideSnapshotCluster(SnapshotPolicyHandler policyHandler);

	/**
	 * Takes no argument, unlike provideSnapshotCluster, so it can only act on whatever cluster the
	 * context itself holds.
	 */
	void shutDownSnapshotCluster();

	List<ComponentLink> getCallerComponentList();

	boolean isErrorInTransaction();

	String getErrorDetail();
	
	void setDoNotPropagate(boolean isDoNotPropagate);
	
	boolean isDoNotPropagate();

	boolean reportError(IErrorObject errObj);
	
	/**
	 * Errors arrive one at a time as IErrorObject through reportError and come back as a
	 * Collection, a type that promises no order.
	 */
	Collection<IErrorObject> getErrors();

	String getTransactionIdentifier();

	void setTransactionIdentifier(String identifier);

	boolean isActiveTransaction();

	void setActiveTransaction(boolean isActive);

	void setActivityName(String activityName);

	String getSlowInflightRequestMessage();

	boolean isSlowInflightRequest();

	void setSlowInflightRequestMessage(String slowInflightRequestMessage);

	ThresholdCompareResult getThresholdCompareResult();

	void setThresholdCompareResult(ThresholdCompareResult thresholdCompareResult);

	/**
	 * Takes no argument, so this interface offers no way to clear the flag once set; isInvalidated
	 * only reads it.
	 */
	void setInvalidated();

	boolean isInvalidated();

	HeaderChain getHeaderChain();
	
	void setHeaderChain(HeaderChain headerChain);

	String getRequestGUID();

	void setRequestGUID(String requestGuid);

	boolean isAsync();

	RequestUserExperience getRequestExperience();

	void setRequestExperience(RequestUserExperience requestExperience);

	boolean isStalledRequest();

	void setStallEventMsg(String stallEventMsg);

	String getStallEventMsg();

	boolean isMarkedSlowByInflightChecker();

	/**
	 * The begin time is kept in two forms: a skew-adjusted timestamp held as a String with its own
	 * setter, and a node begin timestamp as a long with only a getter here.
	 */
	String getSkewAdjustedBeginTimestamp();

	void setSkewAdjustedBeginTimestamp(String skewAdjustedBeginTimestamp);

	long getNodeBeginTimestamp();

	void setMarkedSlowByInflightChecker(boolean taggedSlowByInflightChecker);

	boolean isMultiThreadedTransaction();

	void setMultiThreadedTransaction(boolean multiThreadedTransaction);

	boolean isTransactionEnded();

	void setTransactionEnded(boolean transactionEnded);
	
	boolean isBackgroundTask();

	void setBackgroundTask(boolean isBackgroundTask);

	String getGlueOperationName();

    void setGlueOperationName(String glueOperationName);
	
	IMatchPointPayload getPayload();
	
	void setPayload(IMatchPointPayload payload);
	
	boolean isEueHeaderAddedToResponse();

	void setEueHeaderAddedToResponse(boolean headerValue);

	boolean isErrorCodeSet();

	void setErrorCodeSet(boolean errCodeSet);
	
	IRequestDataStore getRequestDataStore();

	String getCorrelationHeader();
    
    void setCorrelationHeader(String correlationHeader);

	TraceContext getTraceContext();

    void setTraceContext(TraceContext traceContext);

	boolean isDoNotResolve();

	void setDoNotResolve(boolean doNotResolve);

	IMatchPointPayload getOwnerMatchPointPayload();

	void setOwnerMatchPointPayload(IMatchPointPayload ownerMatchPointPayload);

	void incrementContentLength(int length);

	/**
	 * Lengths are added as int and read back as int, so the running total is bounded by the int
	 * range at this interface.
	 */
	int getContentLength();

	TransactionIdentificationContext getTransactionIdentificationContext();

	void setTransactionIdentificationContext(TransactionIdentificationContext transactionIdentificationContext);

	long getSnapshotCacheId();

	void setSnapshotCacheId(long snapshotCacheId);

	boolean mustTakeSnapshot();

	String getRootNodeEntryClass();

	String getRootNodeEntryMethod();

	void setRootNode(RootNode rootNode);

	void setParentBusinessTransaction(AgentBusinessTransaction parentBT);

	AgentBusinessTransaction getParentBusinessTransaction();

	void setEUMContext(EUMContext eumContext);

	EUMContext getEUMContext();

	void addServiceEndPointId(long serviceEndPointId);

	/**
	 * Ids are added as primitive long and returned as a LongArrayList from the hppc collections, a
	 * list of primitive longs without boxing.
	 */
	LongArrayList getServiceEndPointIds();

	void setReportBTMetrics(boolean reportBTMetrics);

	boolean isReportBTMetrics();

	void flushMetrics();

	/**
	 * reportMetrics and reportTurboMetrics both take a flushMatchPoint flag and a tick number. The
	 * turbo variant adds forceReport, while flushMetrics takes no arguments.
	 */
	void reportMetrics(boolean flushMatchPoint, boolean reportToATs, GeneralPerformanceDataHolder generalMetricHolder, long tickNumber);

	void reportTurboMetrics(boolean flushMatchPoint, TurboMetricDataHolder turboMetricHolder, long tickNumber, boolean forceReport);

	boolean isRequiresAsyncRootNodeInCallGraph();

	void setRequiresAsyncRootNodeInCallGraph(boolean requiresAsyncRootNodeInCallGraph);

	String getClassNameAnchorForCustomRootNodeInCallGraph();

	void setClassNameAnchorForCustomRootNodeInCallGraph(String className);

	String getMethodNameAnchorForCustomRootNodeInCallGraph();

	void setMethodNameAnchorForCustomRootNodeInCallGraph(String methodName);

	/**
	 * Turbo metric holders are requested by entry point counter id together with a boolean, so one
	 * context can hand out more than one holder.
	 */
	TurboMetricDataHolder getTurboMetricHolder(long entryPointCounterId, boolean beginTimestamp);

	boolean isEteLatencyDefinedTransaction();

	void setEteLatencyDefinedTransaction(boolean isEteLatencyDefinedTransaction);

	boolean isAsyncContinuationTransaction();

	boolean hasETELatencyLatencyTimeBeenReported();

	void setIsAsync2ContinuingTransaction(boolean isAsync2ContinuingTransaction);

	String getParentTransactionGUID();

	boolean isSnapshotEnabledForCrossAppBT();

	void setNumberOfHeapAllocations(long numHeapAllocations);

	long getNumberOfHeapAllocations();

	int incrementAndGetInProcessSegmentsCount();

	IAgentAtomicInteger getInProcessSegmentsCounter();

	/**
	 * The counter is exposed as an IAgentAtomicInteger and can be replaced, which lets two
	 * contexts hold the same counter instance. incrementAndGetInProcessSegmentsCount returns the
	 * value after incrementing.
	 */
	void setInProcessSegmentsCounter(IAgentAtomicInteger inProcessSegmentsCounter);

	boolean isComponentIdCorrected();

	void setComponentIdCorrected(boolean corrected);

	IThreadPoolResource getAssociatedThreadPool();

	void notifyResourceOwned(IResource resource, Object identifier);

	/**
	 * Ownership is reported per resource and identifier pair, while waiting is reported with the
	 * resource alone, and getWaitingForResource returns a single resource, not a list.
	 */
	void notifyResourceNotOwned(IResource resource, Object identifier);

	void notifyWaitingForResource(IResource resource);

	IResource getWaitingForResource();

	long getTimeWaitingForThreadPool();

	/**
	 * Time is added per resource and per named operation as a long. The unit is not fixed by this
	 * interface.
	 */
	void incrementResourceTime(IResource resource, String operation, long time);

	void incrementResourceAggregatorsAtEndOfTran();

	ResourceUsageHolder getResourceUsageHolder();

	void setAsyncTransaction(boolean isAsyncTransaction);

	boolean isAsyncTransaction();

	void setStartOfAsync(boolean isStartOfAsync);

	boolean isStartOfAsync();

	void setDispatched(boolean isDispatched);

	boolean isDispatched();

	boolean isRegistered();

	boolean isSocketEventNotified();
	
	void setSocketEventNotified(boolean socketEventNotified);

	long getStartTime();

	/**
	 * Ending a segment takes the ICurrentRequestContext it belongs to as an argument rather than
	 * reading it from this context.
	 */
	void endSegment(ICurrentRequestContext currentRequestContext);

	void reportSegmentUnlessInExecutorMode();

	/**
	 * Total time is stored as an int, unlike the long start time above. The unit is not fixed
	 * here.
	 */
	void setTotalTime(int totalTime);
	int getTotalTime();

    void prepareToFinishSnapshot();
}

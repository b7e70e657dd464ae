/*
 * Declares a per-request data store that extends IRequestThread. It covers the current exit call
 * and the saved exit calls, SnapshotExitCall queries, exit-call counters with limit checks, user
 * data and a correlated sequence string, error log messages, custom activity hand-offs, request
 * data gatherers, metadata keyed by RequestDataStoreMetadataType, and custom snapshot and
 * analytics data.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.apm.appagent.api.DataScope;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ExitCallStats;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IRequestDataGatherer;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.RequestDataStoreMetadata;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.RequestDataStoreMetadataType;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.util.reflect.DataGathererErrorCheck;
import com.fenvetra.ee.util.thread.IRequestThread;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IRequestDataStore extends IRequestThread {

    void setCurrentExitCall(CurrentExitCall currentExitCall);

    CurrentExitCall getCurrentExitCall();

    /**
     * Unlike saveExitCall, this takes no exit call, so the store itself chooses which call to
     * save.
     */
    void saveCurrentExitCall(IErrorObject error);

    void saveExitCall(CurrentExitCall current, IErrorObject error);

    void removeSavedExitCall(CurrentExitCall exitCall);

    void setSavedExitCalls(List<CurrentExitCall> currentExitCalls);

    List<CurrentExitCall> getSavedExitCalls();

    void addQuery(SnapshotExitCall query);

    List<SnapshotExitCall> getQueries();

    /**
     * Returns an array of two-level maps, each keyed by two strings and ending in a
     * SnapshotExitCall.
     */
    Map<String,Map<String,SnapshotExitCall>>[] getQueryMaps();

    void saveCRCQueries();

    List<SnapshotExitCall> getCRCQueries();

    int getCorrelatedExitCallCounter();

    /**
     * Increments before returning, so callers see the new count.
     */
    int incrementAndGetExitCallCounter();

    boolean isExitCallLimitReached();

    /**
     * A counter separate from the one used by incrementAndGetExitCallCounter and
     * getCorrelatedExitCallCounter.
     */
    int incrementGlobalExitCallCounter();

    int getGlobalExitCallCounter();

    Map<String, String> getUserData();

    String getCorrelatedSequenceString();

    void setCorrelatedSequenceString(String corrSeqStr);

    SnapshotExitCall getSnapshotExitCall(boolean saveOnly);

    /**
     * The boolean tells the caller whether data was added; currentCount comes from the caller, not
     * from the store.
     */
    boolean addDataForMethod(Object obj, String incomingDataMethodClassName, String incomingDataMethodMethodName,
                             Object[] incomingDataMethodParams, Throwable throwable, Object returnObject, int currentCount);

    void addInfoPointData(String infoPointName, int infoPointId);

    IErrorObject addErrorLogMessage(IErrorObject errorObject);

    int getNextErrorLogMessageCounter();

    boolean isSQLCaptureLimitReached();

    void recycleSqlQueryMaps();

    Object[] getExitCallsForBackendMonitoring();

    /**
     * Takes whether the transaction failed, along with its context, so implementations can decide
     * which exit-call summaries to keep.
     */
    void retainExitCallSummaryIfNotSaved(boolean transactionFailed, ICurrentTransactionContext currentTransactionContext);

    /**
     * Keyed by string, with an int[][] as each value.
     */
    Map<String, int[][]> getUnSavedExitCalls();

    Map<String, Map<String, ExitCallStats>> getUnSavedGenericExitCalls();

    /**
     * The boolean reports whether the deferred counter moved, so callers can skip work when it did
     * not.
     */
    boolean incrementDeferredExitCallCounterIfPossible();

    /**
     * Hand-off counting has separate increment and decrement calls, so the count rises and falls
     * only as callers pair them.
     */
    int getNumOfCustomActivityHandOffs();

    void incrementNumOfCustomActivityHandOffs();

    void decrementNumOfCustomActivityHandOffs();

    void addCustomActivityHandOff(SnapshotExitCall exitCall);

    /**
     * The flag lets the hand-off warning be logged once per store instead of on every hand-off.
     */
    boolean isCustomActivityHandOffWarnAlreadyLogged();

    void setCustomActivityHandOffWarnAlreadyLogged(boolean isWarnLogged);

    void incrementNestedAsyncCallsInsideCustomExits();

    int getNumOfNestedAsyncCallsInsideCustomExits();

    boolean isPojoDataGathererLimitReached();

    /**
     * The whole list is set at once, while custom gatherers are added one at a time and read back
     * through getCustomDataGatherers.
     */
    void setDataGatherers(List<IRequestDataGatherer> dataGatherers);

    List<IRequestDataGatherer> getDataGatherers();
    /**
     * For custom pojo data gathering support.
     * @param rdg
     */
    void addCustomDataGatherer(IRequestDataGatherer rdg);

    List<IRequestDataGatherer> getCustomDataGatherers();

    RequestDataStoreMetadata getRequestDataStoreMetadata(RequestDataStoreMetadataType probeResolutionStatus);

    void setRequestDataStoreMetadata(RequestDataStoreMetadataType probeResolutionStatus,
                                                  RequestDataStoreMetadata metadata);

    boolean containsRequestDataStoreMetadataKey(RequestDataStoreMetadataType existingMetadata);

    RequestDataStoreMetadata removeRequestDataStoreMetadataKey(RequestDataStoreMetadataType existingMetadata);

    /**
     * Both custom-data adders take a set of DataScope hints and return a boolean outcome.
     */
    boolean addCustomSnapshotData(String key, Object value, Set<DataScope> hint);

    boolean addCustomAnalyticsData(String key, Object value, Set<DataScope> hint);

    /**
     * Transforms the object and adds the resulting data in one call, and takes a
     * DataGathererErrorCheck from the caller.
     */
    boolean invokeTransformObjectAndAddData(Object obj, MethodInvocationDataGathererConfig newDataCollector, DataGathererErrorCheck errorCheck);
}

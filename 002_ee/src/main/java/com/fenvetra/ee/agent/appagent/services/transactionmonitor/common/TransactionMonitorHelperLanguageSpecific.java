package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.boot.intf.IAsyncExitCorrelationTemplate;
import com.fenvetra.ee.agent.appagent.boot.intf.IForkedInstanceTemplate;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.ForkCorrelationInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.http.correlation.async.AsyncExitCorrelationInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionContinuationInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.agent.util.bounded.collections.BoundedConcurrentReferenceHashMapBuilder;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.collections.AdaptableConcurrentHashMap;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

import java.util.EnumSet;

/**
 * Keeps correlation state for forked jobs, async exits and objects handed between threads, so a
 * transaction can continue on the thread that later picks the object up. Each map is bounded at
 * 10000 entries and only warns when that bound is exceeded.
 */
public class TransactionMonitorHelperLanguageSpecific
{

    protected static IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.TransactionMonitorHelperLanguageSpecific");

    /**
     * Keyed by identity, so two distinct jobs that are equal() still get separate entries. Entries
     * leave only through lookupForkedJobInstance, which removes as it reads.
     */
    private final AdaptableConcurrentHashMap<Object, ForkCorrelationInfo> forkedJobInstances = new BoundedConcurrentReferenceHashMapBuilder()
            .withOptions(EnumSet.of(AdaptableConcurrentHashMap.Option.IDENTITY_COMPARISONS)).withUpperLimit(10000)
            .withPolicy(BoundsPolicy.WARN_IF_BOUND_EXCEEDED)
            .withServiceName("TransactionMonitoringService")
            .withPropertyName(TransactionMonitorHelperLanguageSpecific.class.getSimpleName() + '-' + "forkedJobInstances" + "-limit").build();

    // Maintain a map of forked job objects.  Use Weak references on the keys
    // This ensures that the GC works properly and we don't hold onto Object REF's that may not have been GC'ed yet we still have a strong ref to.
    // This could happen if something is forked , but the actual job it needs to execute either was interrupted or stopped or somehow returned before it could execute.

    private final AdaptableConcurrentHashMap<Object, ITransactionContinuationInfo> forkedInstancesByReference = new BoundedConcurrentReferenceHashMapBuilder()
            .withOptions(EnumSet.of(AdaptableConcurrentHashMap.Option.IDENTITY_COMPARISONS)).withUpperLimit(10000)
            .withPolicy(BoundsPolicy.WARN_IF_BOUND_EXCEEDED)
            .withServiceName("TransactionMonitoringService")
            .withPropertyName(TransactionMonitorHelperLanguageSpecific.class.getSimpleName() + '-' + "forkedInstancesByReference" + "-limit").build();

    /**
     * Unlike the other maps this one has no IDENTITY_COMPARISONS option, so keys match by equals()
     * and hashCode(). A key whose hash changes after it is stored can no longer be found.
     */
    private final AdaptableConcurrentHashMap<Object, ITransactionContinuationInfo> forkedInstancesByValue =
            new BoundedConcurrentReferenceHashMapBuilder().withUpperLimit(10000)
                    .withPolicy(BoundsPolicy.WARN_IF_BOUND_EXCEEDED).withServiceName("TransactionMonitoringService")
                    .withPropertyName(TransactionMonitorHelperLanguageSpecific.class.getSimpleName() + '-' + "forkedInstancesByValue" + "-limit").build();

    // need to track the run id associated with the async tx (a la all other remote tx instrumentation),
    // until the corresponding run is reported for the exit
    private final AdaptableConcurrentHashMap<Object, AsyncExitCorrelationInfo> asyncExitStartEndCorrelationInfoMap = new BoundedConcurrentReferenceHashMapBuilder()
            .withOptions(EnumSet.of(AdaptableConcurrentHashMap.Option.IDENTITY_COMPARISONS)).withUpperLimit(10000)
            .withPolicy(BoundsPolicy.WARN_IF_BOUND_EXCEEDED).withServiceName("TransactionMonitoringService")
            .withPropertyName("async-exit-start-end-art").build();

    /**
     * Values are plain Objects, so callers must cast what they get back. Entries stay until
     * removeObjectAcrossThreadsCorrelationInfo is called for the same key instance.
     */
    private final AdaptableConcurrentHashMap<Object, Object> trackObjectAcrossThreadsCorrelationInfoMap = new BoundedConcurrentReferenceHashMapBuilder()
            .withOptions(EnumSet.of(AdaptableConcurrentHashMap.Option.IDENTITY_COMPARISONS)).withUpperLimit(10000)
            .withPolicy(BoundsPolicy.WARN_IF_BOUND_EXCEEDED).withServiceName("TransactionMonitoringService")
            .withPropertyName("track-object-across-threads-map-limit").build();

    /**
     * c'tor
     *
     * @param txMonitor initialising the class
     */
    public TransactionMonitorHelperLanguageSpecific(ITransactionMonitor txMonitor) {

        // With no injector none of the maps get heap-optimisation observers, though they still
        // work with their 10000 limit. The limit passed to each observer repeats the builder
        // limit, so change both together.
        if (LifeCycleManager.getInjector() != null) {
            final HeapOptimisationConfiguration heapOptimisationConfiguration =
                    LifeCycleManager.getInjector().heapOptimisationConfiguration();
            heapOptimisationConfiguration.registerObserver(new AgentHeapOptimisedModeObserver<>(forkedJobInstances,
                    10000,
                    "TransactionMonitorHelperLanguageSpecific.forkedJobInstances"));
            heapOptimisationConfiguration.registerObserver(new AgentHeapOptimisedModeObserver<>(
                    forkedInstancesByReference,
                    10000,
                    "TransactionMonitorHelperLanguageSpecific.forkedInstancesByReference"));
            heapOptimisationConfiguration
                    .registerObserver(new AgentHeapOptimisedModeObserver<>(forkedInstancesByValue,
                            10000,
                            "TransactionMonitorHelperLanguageSpecific.forkedInstancesByValue"));
            heapOptimisationConfiguration
                    .registerObserver(new AgentHeapOptimisedModeObserver<>(asyncExitStartEndCorrelationInfoMap,
                            10000,
                            "TransactionMonitorHelperLanguageSpecific.asyncExitStartEndCorrelationInfoMap"));
            heapOptimisationConfiguration
                    .registerObserver(new AgentHeapOptimisedModeObserver<>(
                            trackObjectAcrossThreadsCorrelationInfoMap,
                            10000,
                            "TransactionMonitorHelperLanguageSpecific.trackObjectAcrossThreadsCorrelationInfoMap"));
        }

    }

    /**
     * Exposes the live map rather than a copy, so subclasses can change it directly.
     */
    protected AdaptableConcurrentHashMap<Object, ITransactionContinuationInfo> getForkedInstancesByReference() {
        return forkedInstancesByReference;
    }

    protected AdaptableConcurrentHashMap<Object, ITransactionContinuationInfo> getForkedInstancesByValue() {
        return forkedInstancesByValue;
    }

    /**
     * Returns the live map. Objects implementing IAsyncExitCorrelationTemplate keep their info on
     * themselves and never show up here.
     */
    public AdaptableConcurrentHashMap<Object, AsyncExitCorrelationInfo> getAsyncExitStartEndCorrelationInfoMap() {
        return asyncExitStartEndCorrelationInfoMap;
    }

    /**
     * Tracks an instance that is a part of a forked transaction.  When this job is executed, the TX will continue
     *
     * @param invokedObject Any Object instance
     * @param forkCorrelationInfo the correlation info to track for the instance
     * @return the correlation info previously tracked for the instance, or null
     */
    public ForkCorrelationInfo trackForkedJobInstance(Object invokedObject, ForkCorrelationInfo forkCorrelationInfo) {
        // Replaces any info already tracked for the same instance and returns the old value, which
        // is null when none was present.
        return forkedJobInstances.put(invokedObject, forkCorrelationInfo);
    }

    /**
     * Looks up instances which are part of a forked transaction.
     *
     * @param invokedObject Any Object instance that we may have tracked
     * @return The object instance correlated with this instance
     */
    public ForkCorrelationInfo lookupForkedJobInstance(Object invokedObject) {
        // The lookup also removes the entry, so only the first caller gets the info and a second
        // lookup returns null.
        return forkedJobInstances.remove(invokedObject);
    }

    /**
     * Allows for correlated instances to be tracked.
     *
     * @param invokedObject  Any Object instance
     * @param correlatedInfo that should be tracked
     */
    public void trackCorrelationInfoByReference(Object invokedObject, ITransactionContinuationInfo correlatedInfo) {
        // Template objects carry the info in their own field, so it goes away with the object and
        // never counts toward the map limit. Every other object is keyed by identity in the map.
        if (invokedObject instanceof IForkedInstanceTemplate) {// store it directly on the object who needs it, that way the GC keeps things simple.
            IForkedInstanceTemplate realObject = (IForkedInstanceTemplate) invokedObject;
            realObject.setTic(correlatedInfo);
        } else {
            forkedInstancesByReference.put(invokedObject, correlatedInfo);
        }
    }

    /**
     * Allows for "correlated" instances to be tracked, where the lookup is based on equals(), and not reference equality.  This is less efficient, so it should be used sparingly
     *
     * @param invokedObject  Any Object instance
     * @param correlatedInfo that should be tracked
     */
    public void trackCorrelationInfoByValue(Object invokedObject, ITransactionContinuationInfo correlatedInfo) {
        // A later put with an equal key overwrites the earlier info, even when that key is a
        // different instance.
        forkedInstancesByValue.put(invokedObject, correlatedInfo);
    }

    /* Allows the tracking of an object to be applied across the threads.
     *
     * @param correlationObject  ref object black box indentifying the corralation
     * @param trackingObject object to be tracked in the correlation
     */
    public void trackObjectAcrossThreadsCorrelationInfo(Object correlationObject, Object trackingObject) {
        // guarantee the first track is successful so that it doesn't get GC'd before it is useful
        trackObjectAcrossThreadsCorrelationInfoMap.putIfAbsent(correlationObject, trackingObject);
    }

    /**
     * Removes any informatuion tracked for the correlation object
     * Should be called when the correlation object's life is complete - no more gets should happen after this call.
     * @param correlationObject to remove the correlation info for
     * @return the tracking object removed.
     */
    public Object removeObjectAcrossThreadsCorrelationInfo(Object correlationObject) {
        // Must be passed the same instance that was tracked, because keys are compared by
        // identity.
        return trackObjectAcrossThreadsCorrelationInfoMap.remove(correlationObject);
    }

    /*
     * If then originallyConsumedObject object has been tracked, it return the tracked object.
     * @param originallyConsumedObject
     * @return the tracked object or null.
     */
    public Object lookupObjectAcrossThreadsCorrelationInfo(Object originallyConsumedObject) {
        // Reading leaves the entry in place, so repeated lookups on any thread return the same
        // object until it is removed.
        return trackObjectAcrossThreadsCorrelationInfoMap.get(originallyConsumedObject);
    }

    /**
     * Looks up instances which were correlate with correlated instances
     *
     * @param invokedObject Any Object instance that we may have tracked
     * @param consume       whether to consume the instance
     * @return The correlated instance for this object
     */
    public ITransactionContinuationInfo lookupInstanceForCorrelationInfoByReference(Object invokedObject, boolean consume) {
        // Must follow the same template-or-map split as trackCorrelationInfoByReference, or the
        // info is looked for in the wrong place.
        if (invokedObject instanceof IForkedInstanceTemplate) {
            IForkedInstanceTemplate realObject = (IForkedInstanceTemplate) invokedObject;
            Object retVal = realObject.getTic();
            // Clearing the field is the consume step for template objects; the map is never
            // touched for them.
            if (consume) realObject.setTic(null);
            // The field is untyped, so this cast relies on setTic only ever having been given an
            // ITransactionContinuationInfo.
            return (ITransactionContinuationInfo) retVal;
        } else {
            if (consume) return forkedInstancesByReference.remove(invokedObject);
            return forkedInstancesByReference.get(invokedObject);
        }
    }

    /**
     * Looks up instances which were correlated with correlated instances
     *
     * @param invokedObject Any Object instance that we may have tracked
     * @param consume       whether to consume the instance
     * @return The correlated instance for this object
     */
    public ITransactionContinuationInfo lookupInstanceForCorrelationInfoByValue(Object invokedObject, boolean consume) {
        // When consume is true, only one caller receives the info for a given equal key.
        if (consume)
            return forkedInstancesByValue.remove(invokedObject);
        return forkedInstancesByValue.get(invokedObject);
    }

    /**
     * Stores the info on the object when it implements the template, and otherwise puts it in the
     * identity map. Lookup and removal branch the same way and must stay in step.
     */
    public void trackAsyncExitCorrelationInfo(Object invokedObject, AsyncExitCorrelationInfo correlationInfo) {
        if (invokedObject instanceof IAsyncExitCorrelationTemplate) {
            IAsyncExitCorrelationTemplate realObj = (IAsyncExitCorrelationTemplate) invokedObject;
            realObj.setAsyncExitCorrelationInfo(correlationInfo);
        } else {
            asyncExitStartEndCorrelationInfoMap.put(invokedObject, correlationInfo);
        }
    }

    public AsyncExitCorrelationInfo lookupAsyncExitCorrelationInfo(Object invokedObject) {
        if (invokedObject instanceof IAsyncExitCorrelationTemplate) {
            IAsyncExitCorrelationTemplate realObj = (IAsyncExitCorrelationTemplate) invokedObject;
            // The cast relies on the field only ever being set through
            // trackAsyncExitCorrelationInfo.
            return (AsyncExitCorrelationInfo) realObj.getAsyncExitCorrelationInfo();
        } else {
            return asyncExitStartEndCorrelationInfoMap.get(invokedObject);
        }
    }

    /**
     * Nothing else clears these entries, so callers must invoke this once the exit has been
     * reported. Until then, map entries keep counting toward the 10000 bound.
     */
    public void removeAsyncExitCorrelationInfo(Object invokedObject) {
        if (invokedObject instanceof IAsyncExitCorrelationTemplate) {
            IAsyncExitCorrelationTemplate realObj = (IAsyncExitCorrelationTemplate) invokedObject;
            realObj.setAsyncExitCorrelationInfo(null);
        } else {
            asyncExitStartEndCorrelationInfoMap.remove(invokedObject);
        }
    }

}

/*
 * Remembers which transaction identification context a forked job object was created under, so
 * that the job can recover it when it runs. Objects implementing IForkedInstanceTemplate carry the
 * context on themselves through getTic and setTic. Every other object is a key in a bounded,
 * identity-keyed map. A lookup normally consumes the entry. Retention-based contexts are instead
 * cloned per lookup and removed only when their retention count runs out. Every public tracking or
 * lookup call bumps a counter that getLookups reads and resets.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.boot.intf.IForkedInstanceTemplate;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.util.bounded.collections.BoundedConcurrentReferenceHashMapBuilder;
import com.fenvetra.ee.util.collections.AdaptableConcurrentHashMap;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.javaspecific.atomic.AgentAtomicIntegerImpl;
import com.fenvetra.ee.util.spi.IAgentAtomicInteger;

import java.util.EnumSet;

public class NewTransactionMonitorHelperLanguageSpecific {

    /**
     * Identity comparison keeps two distinct job objects apart even when they are equal(). The
     * stale-entry listener comes from the constructor.
     */
    private final AdaptableConcurrentHashMap<Object, TransactionIdentificationContext> forkedJobInstances;
    /**
     * Counts calls since the last getLookups.
     */
    private final IAgentAtomicInteger lookUps = new AgentAtomicIntegerImpl();

    public NewTransactionMonitorHelperLanguageSpecific(
        AdaptableConcurrentHashMap.StaleEntryListener<TransactionIdentificationContext> staleListener) {
        forkedJobInstances = new BoundedConcurrentReferenceHashMapBuilder()
                .withStaleEntryListener(staleListener)
                .withOptions(EnumSet.of(AdaptableConcurrentHashMap.Option.IDENTITY_COMPARISONS))
                .withUpperLimit(10000)
                .withPolicy(BoundsPolicy.WARN_IF_BOUND_EXCEEDED)
                .withServiceName("TransactionMonitoringService")
                .withPropertyName("NewTransactionMonitorHelperLanguageSpecific-forkedJobInstances-limit").build();


        // Without an injector, the map keeps its builder limit of 10000 and the warn policy, and
        // never enters reduced mode. With one, the observer uses the same 10000 as its normal
        // limit, so optimised mode drops it to 8000 and leaving that mode restores 10000.
        if (LifeCycleManager.getInjector() != null) {

            HeapOptimisationConfiguration heapOptimisationConfiguration = LifeCycleManager.getInjector()
                    .heapOptimisationConfiguration();
            heapOptimisationConfiguration
                    .registerObserver(new AgentHeapOptimisedModeObserver(forkedJobInstances,
                            10000,
                            "NewTransactionMonitorHelperLanguageSpecific.forkedJobInstances"));
        }
    }

    /**
     * Unconditionally replaces any existing context and returns the previous one, or null.
     */
    public TransactionIdentificationContext trackForkedJobInstance(Object invokedObject,
        TransactionIdentificationContext transactionIdentificationContext) {
        lookUps.incrementAndGet();
        if (invokedObject instanceof IForkedInstanceTemplate) {
            final IForkedInstanceTemplate realObject = (IForkedInstanceTemplate) invokedObject;
            TransactionIdentificationContext previousTic = (TransactionIdentificationContext) realObject.getTic();
            realObject.setTic(transactionIdentificationContext);
            return previousTic;
        } else {
            return forkedJobInstances.put(invokedObject, transactionIdentificationContext);
        }
    }
    
    /**
     * Stores the context only when none is present. It returns the existing context, or null when
     * the given one was stored.
     */
    public TransactionIdentificationContext trackForkedJobInstanceIfAbsent(Object invokedObject,
            TransactionIdentificationContext transactionIdentificationContext) {
            lookUps.incrementAndGet();
            if (invokedObject instanceof IForkedInstanceTemplate) {
                final IForkedInstanceTemplate realObject = (IForkedInstanceTemplate) invokedObject;
                TransactionIdentificationContext previousTic = (TransactionIdentificationContext) realObject.getTic();
                if (previousTic == null){
                	realObject.setTic(transactionIdentificationContext);
                }
                return previousTic;
            } else {
                return forkedJobInstances.putIfAbsent(invokedObject, transactionIdentificationContext);
            }
        }

    /**
     * Each lookup gets its own clone, made before the count is decremented. For example, with a
     * retention count of 2, the first lookup leaves the count at 1 and keeps the entry, and the
     * second brings it to 0 and removes it. Both callers receive clones.
     */
    private RetentionBasedTransactionIdentificationContext cloneAndHandleRetentionContext(
        RetentionBasedTransactionIdentificationContext context, Object invokedObject) {
        final RetentionBasedTransactionIdentificationContext retentionContext = new RetentionBasedTransactionIdentificationContext(
            context, true);
        if (context.decrementAndGetRetentionCount() <= 0) {
            if (invokedObject instanceof IForkedInstanceTemplate) {
                ((IForkedInstanceTemplate) invokedObject).setTic(null);
            } else {
                forkedJobInstances.remove(invokedObject);
            }
        }
        return retentionContext;
    }

    public TransactionIdentificationContext lookupForkedJobInstance(Object invokedObject) {
        lookUps.incrementAndGet();
        TransactionIdentificationContext context;
        if (invokedObject instanceof IForkedInstanceTemplate) {
            context = (TransactionIdentificationContext) ((IForkedInstanceTemplate) invokedObject).getTic();
        } else {
            context = forkedJobInstances.get(invokedObject);
        }

        if (context != null) {
            if (context instanceof RetentionBasedTransactionIdentificationContext) {
                RetentionBasedTransactionIdentificationContext retentionContext = (RetentionBasedTransactionIdentificationContext) context;
                // For parallel execution, locking on the shared context keeps one lookup's
                // decrement and removal from interleaving with another's.
                if (retentionContext.isParallelExecution()) {
                    RetentionBasedTransactionIdentificationContext clonedContext;
                    synchronized (context) {
                        clonedContext = cloneAndHandleRetentionContext(retentionContext, invokedObject);
                    }
                    return clonedContext;
                } else {
                    return cloneAndHandleRetentionContext(retentionContext, invokedObject);
                }
            } else {
                // An ordinary context is single use: it is removed on the first lookup and
                // returned itself, not a copy.
                if (invokedObject instanceof IForkedInstanceTemplate) {
                    ((IForkedInstanceTemplate) invokedObject).setTic(null);
                } else {
                    forkedJobInstances.remove(invokedObject);
                }
            }
        }
        return context;
    }

    /**
     * Unlike a lookup, this check leaves the entry in place.
     */
    public boolean containsForkedJobInstance(Object trackedObject) {
        lookUps.incrementAndGet();
        if (trackedObject instanceof IForkedInstanceTemplate) {
            return (((IForkedInstanceTemplate) trackedObject).getTic() != null);
        } else {
            return forkedJobInstances.containsKey(trackedObject);
        }
    }

    public long getLookups() {
        // Returns the count accumulated since the previous call and resets it to zero in the same
        // atomic step.
        return lookUps.getAndSet(0);
    }
}

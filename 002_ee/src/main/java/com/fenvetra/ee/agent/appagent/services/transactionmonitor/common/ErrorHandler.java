/*
 * Collects the errors of one business transaction in two lazily created bounded collections.
 * Errors reported directly are keys of a concurrent map whose values are always true. Thread
 * errors are kept in a synchronized set that holds only StringError instances, wrapping other
 * error types. hasError, getErrors and getErrorDescription answer over both collections. A force
 * flag makes hasError true regardless of what is stored. reset discards both collections and
 * clears the flag so the handler can be reused.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.metrics.CrossAppMetricReporter;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.StringError;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.StringErrorWrapper;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.AgentBusinessTransaction;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;
import com.fenvetra.ee.agent.util.bounded.collections.BoundedConcurrentHashMap;
import com.fenvetra.ee.agent.util.bounded.collections.BoundedHashSet;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.collections.CollectionHelper;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.javaspecific.collections.ADConcurrentHashMap;
import com.fenvetra.ee.util.javaspecific.mutable.ADBoolean;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ErrorHandler {
    private static IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.ErrorHandler");

    private final AgentBusinessTransaction transaction;
    private final ITransactionMonitor txMonitor;
    /**
     * Null until the first non-null reportError call. It is created with an upper bound of 2000
     * and the silent-fail bounds policy.
     */
    private ADConcurrentHashMap<IErrorObject, ADBoolean> errorObjects;
    /**
     * Null until the first reportThreadError call. It is created as a synchronized bounded set
     * with a limit of 2000.
     */
    private Collection<StringError> threadErrorObjects;
    private boolean forceBTError;

    public ErrorHandler(AgentBusinessTransaction transaction, ITransactionMonitor txMonitor) {
        this.transaction = transaction;
        this.forceBTError = false;
        this.txMonitor = txMonitor;
    }

    /**
     * Adds exactly one to the transaction's errors-per-minute aggregator per call, however many
     * errors are stored. It does nothing when there is no transaction.
     */
    public void reportErrors() {
        if (transaction != null) {
            reportError();
        }
    }

    /**
     * Returns true for a null argument without storing anything. Returns false if the object was
     * already present. Otherwise it returns whether a get right after the put finds the entry.
     */
    public boolean reportError(IErrorObject errorObject) {
        if (errorObject == null) {
            return true;
        }

        if (errorObjects == null) {
            errorObjects = new BoundedConcurrentHashMap<IErrorObject, ADBoolean>(4, 2000,
                BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED, "TransactionMonitoringService",
                "Tx-ErrorHandler-errorObjects-limit");
        }

        // every reported error also counts as a downstream call error for cross-app metrics
        CrossAppMetricReporter crossAppReporter = txMonitor.getCrossAppMetricReporter();
        // This runs before the duplicate check, so re-reporting an already stored error still
        // counts toward the cross-app metric.
        if (crossAppReporter != null) {
            crossAppReporter.reportDownstreamCallError();
        }

        boolean added = false;
        // A non-null previous value means the map already held an equal key.
        ADBoolean oldValue = errorObjects.put(errorObject, new ADBoolean(true));

        if (oldValue != null) {
            return added;
        }

        added = errorObjects.get(errorObject) != null;

        return added;
    }

    private void reportError() {
        transaction.getPerformanceDataHolder().getErrorsPerMinAggregator().report(1);
    }

    /**
     * Concatenates event summaries with no separator, direct errors first and then thread errors.
     * The result is null only when neither collection exists, and an empty string when the
     * collections exist but are empty. Any Throwable is logged and turned into null.
     */
    public String getErrorDescription() {
        try {
            StringBuilder sb = null;
            if (this.errorObjects != null) {
                sb = new StringBuilder();
                for (IErrorObject errorObject : this.errorObjects.keySet()) {
                    sb.append(errorObject.getEventSummary());
                }
            }
            if (this.threadErrorObjects != null) {
                if (sb == null) {
                    sb = new StringBuilder();
                }
                for (IErrorObject errorObject : this.threadErrorObjects) {
                    sb.append(errorObject.getEventSummary());
                }
                return sb.toString();
            } else {
                if (sb == null) {
                    return null;
                } else {
                    return sb.toString();
                }
            }
        } catch (Throwable e) {
            logger.error("Error in capturing error object detail", e);
            return null;
        }
    }

    public boolean hasError() {

        if (this.forceBTError) {
            return this.forceBTError;
        }

        // Thread errors are consulted too when none of the per-transaction errors is a
        // transaction error.
        if (this.errorObjects != null) {
            for (IErrorObject errorObject : this.errorObjects.keySet()) {
                if (errorObject.isTransactionError()) {
                    return true;
                }
            }
        }
        if (this.threadErrorObjects != null) {
            for (IErrorObject errorObject : this.threadErrorObjects) {
				// Thread errors without a positive id are never treated as transaction errors.
				if (errorObject.getId() > 0) {
					if (errorObject.isTransactionError()) {
						return true;
					}
				}
            }
            return false;
        } else {
            return false;
        }
    }

    public Collection<IErrorObject> getErrors() {
        if (this.threadErrorObjects == null) {
            // Returns the live key view without copying; empty while no error was reported.
            return this.errorObjects == null ? Collections.<IErrorObject>emptySet() : this.errorObjects.keySet();
        }

        // When thread errors exist, the result is a new list sized for both collections, with
        // direct errors first. Later changes to the handler therefore do not show up in it.
        ArrayList<IErrorObject> clonedErrorObjects = new ArrayList<IErrorObject>((this.errorObjects != null ? this.errorObjects.size()
                : 0) + threadErrorObjects.size());
        if (this.errorObjects != null) {
            CollectionHelper.addAll(clonedErrorObjects, this.errorObjects.keySet());
        }
        CollectionHelper.addAll(clonedErrorObjects, this.threadErrorObjects);
        return clonedErrorObjects;
    }

    /**
     * A null error is ignored. Creation uses double-checked locking on this, so concurrent first
     * calls build only one set.
     */
    public void reportThreadError(IErrorObject errorObject, String msgPrefix) {
        if (errorObject == null) {
            return;
        }
        if (this.threadErrorObjects == null) {
            synchronized (this) {
                if (this.threadErrorObjects == null) {
                    this.threadErrorObjects = CollectionHelper.createSynchronizedHashSet(new BoundedHashSet<StringError>(
                        2000, "TransactionMonitoringService", "Tx-ErrorHandler-threadErrorObjects-limit"));
                }
            }
        }
        if (errorObject instanceof StringError) {
            CollectionHelper.addToCollection(this.threadErrorObjects, (StringError) errorObject);
        } else {
            // The wrapper keeps the set homogeneous as StringError and carries the message prefix
            // with the wrapped error.
            CollectionHelper.addToCollection(this.threadErrorObjects, new StringErrorWrapper(errorObject, msgPrefix));
        }
    }

    /**
     * Despite its name, this method sets the force flag. Only reset clears it again.
     */
    public void isForceBTError() {
        this.forceBTError = true;
    }

    /**
     * The collections are dropped rather than cleared, so collections or views returned earlier by
     * getErrors keep their old contents.
     */
    public void reset() {
        this.errorObjects = null;
        this.threadErrorObjects = null;
        this.forceBTError = false;
    }

}

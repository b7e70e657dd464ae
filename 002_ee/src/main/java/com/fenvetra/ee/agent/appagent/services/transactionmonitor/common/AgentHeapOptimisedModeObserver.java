/*
 * Adjusts the limit and policy of a bounded concurrent map when an Observable reports a change in
 * heap-optimised mode. The notification argument is read as a Boolean. True lowers the limit to
 * 80% of the normal limit, applies the configured policy, and empties the map if it still holds
 * more entries than the new limit. False restores the normal limit with the warn policy. Maps that
 * do not implement IBoundedCollection are left untouched.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.collections.bounded.IBoundedCollection;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentMap;

public class AgentHeapOptimisedModeObserver<K, V> implements Observer {
    private final IADLogger logger = ADLoggerFactory
                    .getLogger("com.fenvetra.tm.AgentHeapOptimisedModeObserver");

    private ConcurrentMap<K, V> concurrentHashMap;
    /**
     * Limit restored when optimised mode ends, and the base from which the reduced limit is
     * computed.
     */
    private final int normalLimit;
    /**
     * Applied only while optimised mode is on. The three-argument constructor defaults it to the
     * silent-fail policy.
     */
    private final BoundsPolicy policyToBeUsed;
    private final String description;

    public AgentHeapOptimisedModeObserver(ConcurrentMap<K, V> concurrentHashMap, int normalLimit, String description) {
        this(concurrentHashMap, normalLimit, BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED, description);
    }

    public AgentHeapOptimisedModeObserver(ConcurrentMap<K, V> concurrentHashMap, int normalLimit,
                    BoundsPolicy policyToBeUsed, String description) {
        this.concurrentHashMap = concurrentHashMap;
        this.normalLimit = normalLimit;
        this.policyToBeUsed = policyToBeUsed;
        this.description = description;

    }

    @Override
    public void update(Observable o, Object arg) {

        // The cast throws ClassCastException if an observable passes anything other than a
        // Boolean.
        Boolean optimisedHeapMode = (Boolean) arg;

        if (optimisedHeapMode == null) {
            return;
        }

        updateMap(optimisedHeapMode);

    }

    private void updateMap(boolean optimisedHeapMode) {

        if (!(concurrentHashMap instanceof IBoundedCollection)) {
            return;
        }

        IBoundedCollection boundedConcurrentMap = (IBoundedCollection) concurrentHashMap;

        if (optimisedHeapMode) {

            // Integer arithmetic truncates: 10000 gives 8000, and 7 gives 56 / 10 = 5.
            int newUpperLimit = normalLimit * 8 / 10;

            boundedConcurrentMap.setNewPolicy(policyToBeUsed);
            boundedConcurrentMap.setNewUpperBound(newUpperLimit);

            // If lowering the bound left more entries than allowed, the whole map is emptied
            // rather than trimmed to the limit.
            if (newUpperLimit < concurrentHashMap.size()) {
                concurrentHashMap.clear();
                logger.info("cleared the map " + description + " because it overshoot the upperlimit and resize didnot reduce it");
            }

        } else {

            boundedConcurrentMap.setNewPolicy(BoundsPolicy.WARN_IF_BOUND_EXCEEDED);
            boundedConcurrentMap.setNewUpperBound(normalLimit);

        }

        // Reads the values back from the bounds enforcer, so the log shows what the map actually
        // accepted.
        logger.info("Enforced policy " + boundedConcurrentMap.getBoundsEnforcer().getPolicy() + " and new upper limit "
                        + boundedConcurrentMap.getBoundsEnforcer().getUpperLimit() + " on " + description);

    }

}

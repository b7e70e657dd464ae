/*
 * Collects the outcome of one exit-call resolution in four collections that start empty and live
 * as long as the instance. Callers fill and read them through the getters, which return the live
 * collections rather than copies, so a change made through one getter is seen by every holder of
 * this object. Membership in the set and in both exit-call maps goes by ExitCallInfo's equals and
 * hashCode.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.resolution;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AExitComponent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ExitCallInfo;
import com.fenvetra.ee.agent.util.javalang.ADLong;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What a resolution resolved: the backends resolved now, those no longer to be resolved, and the
 * backend each resolved component id stands for, for the exit trackers.
 */
public class ResolvedExitInfo {

    private final Set<ExitCallInfo> previouslyUnresolvedExitCallInfoSet = new HashSet<ExitCallInfo>();
    private final Map<ExitCallInfo, AExitComponent> resolvedExitCallVsExitComponent = new HashMap<ExitCallInfo, AExitComponent>();
    private final Map<ExitCallInfo, AExitComponent> resolvedExitCallVsExitComponentToBeUnresolved =
            new HashMap<ExitCallInfo, AExitComponent>();
    private final Map<ADLong, ADLong> backendByComponent = new HashMap<ADLong, ADLong>();

    public Set<ExitCallInfo> getPreviouslyUnresolvedExitCallInfoSet() {
        return previouslyUnresolvedExitCallInfoSet;
    }

    public Map<ExitCallInfo, AExitComponent> getResolvedExitCallVsExitComponent() {
        return resolvedExitCallVsExitComponent;
    }

    public Map<ExitCallInfo, AExitComponent> getResolvedExitCallVsExitComponentToBeUnresolved() {
        return resolvedExitCallVsExitComponentToBeUnresolved;
    }

    public Map<ADLong, ADLong> getBackendByComponent() {
        return backendByComponent;
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.resolution;

import java.util.HashSet;
import java.util.Set;

/**
 * A resolution for the agent to apply: what it resolved, and the backends to remove.
 */
public class AgentExitInfo {

    private final ResolvedExitInfo resolvedExitInfo;
    private final Set<Long> backendsToRemove = new HashSet<Long>();

    public AgentExitInfo(ResolvedExitInfo resolvedExitInfo) {
        this.resolvedExitInfo = resolvedExitInfo;
    }

    public ResolvedExitInfo getResolvedExitInfo() {
        return resolvedExitInfo;
    }

    public Set<Long> getBackendsToRemove() {
        return backendsToRemove;
    }
}

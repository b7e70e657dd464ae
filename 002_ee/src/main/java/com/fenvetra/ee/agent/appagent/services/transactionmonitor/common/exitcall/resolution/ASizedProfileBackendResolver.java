package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.resolution;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ExitCallInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.ExitCallRegistry;
import com.fenvetra.ee.agent.util.javalang.ADLong;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentConfigurationRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the agent's unresolved backends through the controller, by the strategy of the
 * controller's size: the backends are sent, and the controller's reply is transformed into the
 * resolution the registry applies.
 */
public abstract class ASizedProfileBackendResolver {

    protected final ExitCallRegistry exitCallRegistry;

    /** The ids of the backends last sent for resolution, in the order sent; null before any. */
    protected long[] backendIdsToResolve;

    protected ASizedProfileBackendResolver(ExitCallRegistry exitCallRegistry) {
        this.exitCallRegistry = exitCallRegistry;
    }

    public abstract String getDescription();

    protected abstract IADLogger getLogger();

    /** Whether the reply is one this resolver transforms. */
    public abstract boolean isApplicable(IAppAgentConfigurationRequest response);

    /** The resolution the reply gives; null when there is none to apply. */
    public abstract AgentExitInfo transform(IAppAgentConfigurationRequest response);

    /** Sends the unresolved backends to the controller and applies the resolution of its reply. */
    public void resolveBackends(IConfigurationChannel configurationChannel) {
        List<ExitCallInfo> unresolved = new ArrayList<ExitCallInfo>(exitCallRegistry.getUnresolvedBackendMap().keySet());
        if (unresolved.isEmpty()) {
            return;
        }
        backendIdsToResolve = new long[unresolved.size()];
        for (int i = 0; i < backendIdsToResolve.length; i++) {
            backendIdsToResolve[i] = unresolved.get(i).getBackendId();
        }
        IAppAgentConfigurationRequest response = configurationChannel.resolveBackends(unresolved);
        AgentExitInfo agentExitInfo = isApplicable(response) ? transform(response) : null;
        if (agentExitInfo != null) {
            exitCallRegistry.apply(agentExitInfo);
            getLogger().debug(getDescription() + " resolved " + agentExitInfo.getResolvedExitInfo().getResolvedExitCallVsExitComponent());
        }
    }

    /** Keeps which backend the resolved component id stands for, for the exit trackers. */
    protected void addExitTrackerMapping(ResolvedExitInfo resolvedExitInfo, ADLong componentId, ADLong backendId,
            boolean selfResolved) {
        resolvedExitInfo.getBackendByComponent().put(componentId, backendId);
    }

    /** Adds the backends the agent resolved itself; this agent resolves none. */
    protected void trackSelfResolvedBackends(IAppAgentConfigurationRequest response, ResolvedExitInfo resolvedExitInfo) {
    }
}

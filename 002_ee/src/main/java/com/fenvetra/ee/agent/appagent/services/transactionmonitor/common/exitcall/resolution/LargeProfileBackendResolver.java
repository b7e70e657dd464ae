/*
 * Turns a controller configuration response into an AgentExitInfo by pairing, position by
 * position, the backend ids last submitted in backendIdsToResolve with the component ids the
 * response returns. transform first makes the static re-resolution flag follow the controller's
 * value. It then passes a snapshot of the registry's unresolved exit calls to
 * processBackendResolution, and the already-resolved ones as well when re-resolution is on. A
 * positive component id resolves a call, while 0, -1 and -2 act as sentinel codes.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.resolution;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AExitComponent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ExitCallInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ExitComponent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.ExitCallRegistry;
import com.fenvetra.ee.agent.util.javalang.ADLong;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.rest.controller.request.AppAgentExitCallInfo;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentConfigurationRequest;
import com.fenvetra.ee.util.collections.CopyOnWriteMap;

import java.util.HashMap;
import java.util.Map;

public class LargeProfileBackendResolver extends ASizedProfileBackendResolver {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.CONFIG.LargeProfileBackendResolver");
    /**
     * Sentinel values the controller can place in the component id array instead of a real,
     * positive component id.
     */
    private static final long UNRESOLVED_COMPONENT_ID = 0L;
    private static final long BACKEND_REMOVED = -1L;
    private static final long DO_NOT_RESOLVE_BACKEND = -2L;

    /**
     * Indicates if a backend has to be re-resolved if already resolved. It is updated from the value received
     * from the controller.
     */
    private static volatile boolean reResolutionEnabled = false;

    public static boolean isReResolutionEnabled() {
        return reResolutionEnabled;
    }

    /**
     * Although this is an instance method, it writes the static field, so the setting is shared by
     * every instance and by callers of isReResolutionEnabled.
     */
    protected void setReResolutionEnabled(boolean resolutionEnabled) {
        reResolutionEnabled = resolutionEnabled;
    }

    public LargeProfileBackendResolver(ExitCallRegistry exitCallRegistry) {
        super(exitCallRegistry);
    }

    @Override
    public String getDescription() {
        return "[ LargeProfileBackendResolver ]";
    }

    @Override
    protected IADLogger getLogger() {
        return logger;
    }

    @Override
    public boolean isApplicable(IAppAgentConfigurationRequest response) {
        AppAgentExitCallInfo exitCallInfoResponse = response.getExitCallInfoResponse();
        if (exitCallInfoResponse == null) {
            return false;
        }
        return exitCallInfoResponse.getResolvedBackendComponentIds() != null;
    }

    @Override
    public AgentExitInfo transform(IAppAgentConfigurationRequest response) {
        AppAgentExitCallInfo agentExitCallInfo = response.getExitCallInfoResponse();
        assert (agentExitCallInfo != null) : "AppAgentExitCallInfo is null!";        

        // Without the submitted backend ids there is nothing to pair the response against, so no
        // result is produced.
        if (this.backendIdsToResolve == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("No backend ids to resolve");
            }
            return null;
        }

        long[] componentIds = agentExitCallInfo.getResolvedBackendComponentIds();
        if (componentIds == null) {
            logger.warn("No Tier resolution data received");
            return null;
        }

        // The pairing is by index, so a length mismatch makes every pair unreliable and the whole
        // batch is dropped rather than partly applied.
        if (this.backendIdsToResolve.length != componentIds.length) {
            logger.warn("Number of returned componentIds does not match the number of backendIds submitted. " +
                    "Will skip backend resolution for this iteration");
            return null;
        }

        // For example, submitted ids [11, 12] and returned ids [501, -1] give 11→501 and 12→-1; a
        // backend id submitted twice keeps only the later component id.
        Map<ADLong,ADLong> backendVsComponent = new HashMap<ADLong,ADLong>();
        for (int i=0;i<this.backendIdsToResolve.length;i++) {
            backendVsComponent.put(new ADLong(this.backendIdsToResolve[i]), new ADLong(componentIds[i]));
        }

        ResolvedExitInfo resolvedExitInfo = new ResolvedExitInfo();
        AgentExitInfo agentExitInfo = new AgentExitInfo(resolvedExitInfo);

        // Together with the next check, this makes the static flag track the controller's current
        // value on every call, logging only when the value actually changes.
        if ((!isReResolutionEnabled()) && agentExitCallInfo.isBackendReresolutionEnabledForLargeController()) {
            setReResolutionEnabled(true);
            logger.info("Backend Re-resolution has been enabled for Large Strategy");
        }

        if (isReResolutionEnabled() && (!agentExitCallInfo.isBackendReresolutionEnabledForLargeController())) {
            setReResolutionEnabled(false);
            logger.info("Backend Re-resolution has been disabled for Large Strategy");
        }

        /*
         * map the backend ids received with the ones reported by the agent to identify if there is any tracker mismatch
         */
        if (isReResolutionEnabled()) {
            // Every pair in which both ids are positive gets a tracker mapping here, even if no
            // registry entry currently uses that backend.
            for (ADLong backendId : backendVsComponent.keySet()) {
                ADLong componentId = backendVsComponent.get(backendId);
                if (backendId.get() > 0 && componentId.get() > 0) {
                    addExitTrackerMapping(resolvedExitInfo, componentId, backendId, false);
                }
            }
        }         

        // Iterating a HashMap copy means later changes to the registry's unresolved map do not
        // affect this pass.
        Map<ExitCallInfo, AExitComponent> copyOfUnresolvedExitCallVsExitComponent =
                new HashMap<ExitCallInfo, AExitComponent>(this.exitCallRegistry.getUnresolvedBackendMap());
        if (copyOfUnresolvedExitCallVsExitComponent.size() > 0) {
            processBackendResolution(copyOfUnresolvedExitCallVsExitComponent, backendVsComponent, resolvedExitInfo, agentExitInfo);
        }

        /*
         * Check for backend re-resolution only if its enabled.
         */
        CopyOnWriteMap<ExitCallInfo, AExitComponent> resolvedExitCallVsExitComponent =
                this.exitCallRegistry.getResolvedExitCallVsExitComponent();
        // Already-resolved calls are revisited only under re-resolution, so a backend can move to
        // a new component or be demoted to unresolved.
        if ((resolvedExitCallVsExitComponent.size() > 0) && (isReResolutionEnabled())) {
            processBackendResolution(resolvedExitCallVsExitComponent, backendVsComponent, resolvedExitInfo, agentExitInfo);
        }

        trackSelfResolvedBackends(response, resolvedExitInfo);

        return agentExitInfo;

    }

    /**
     * Applies the backend resolution received from the controller to the given exit calls.
     */
    private void processBackendResolution(Map<ExitCallInfo, AExitComponent> exitCallVsExitComponent,
                                          Map<ADLong,ADLong>                backendVsComponent,
                                          ResolvedExitInfo                  resolvedExitInfo,
                                          AgentExitInfo                     agentExitInfo) {
        // For each exit call, the call's backend id is looked up in the returned pairs, and the
        // component id value selects one of five outcomes.
        for (ExitCallInfo exitCallInfo : exitCallVsExitComponent.keySet()) {
            AExitComponent  component = exitCallVsExitComponent.get(exitCallInfo);

            ADLong backendId = component.getBackendId();
            ADLong componentId = backendVsComponent.get(backendId);

            // This backend was not part of the submitted batch, so the call is left as it is.
            if (componentId == null) {
                continue;
            }

            long componentIdValue = componentId.get();
            // For example, component id 501 is stored on the component as the string "501" and the
            // call is recorded as resolved. This happens whether the call came from the unresolved
            // or the resolved map.
            if (componentIdValue > 0) {
                resolvedExitInfo.getPreviouslyUnresolvedExitCallInfoSet().add(exitCallInfo);
                component.setComponentId(componentId.toString());
                resolvedExitInfo.getResolvedExitCallVsExitComponent().put(exitCallInfo, component);
                logger.debugParams("Backend ID [{}] is resolved to component ID [{}]",
                        new Object[]{backendId, componentId});
                addExitTrackerMapping(resolvedExitInfo, componentId, backendId, false);
            } else if (componentIdValue == UNRESOLVED_COMPONENT_ID) {
                logger.debugParams("Backend ID [{}] is marked to be an unresolved component", new Object[]{backendId});
            } else if (componentIdValue == BACKEND_REMOVED) {
                // Only the raw backend id is queued for removal; the exit call entry itself is not
                // put into resolvedExitInfo.
                agentExitInfo.getBackendsToRemove().add(backendId.get());
            }else if (componentIdValue == DO_NOT_RESOLVE_BACKEND) {
                // A fresh ExitComponent built from the backend id alone replaces the resolved
                // component, so that the call can be treated as unresolved again.
                resolvedExitInfo.getResolvedExitCallVsExitComponentToBeUnresolved().put(exitCallInfo, new ExitComponent(backendId));
            } else {
                logger.warn("Backend ID ["+backendId+"] is associated with an invalid component ID ["+componentId+"]. " +
                        "This resolution will be skipped");
            }
        }
    }

}

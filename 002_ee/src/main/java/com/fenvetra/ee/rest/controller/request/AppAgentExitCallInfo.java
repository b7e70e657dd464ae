package com.fenvetra.ee.rest.controller.request;

/**
 * The controller's reply on the backends an agent sent: the component id of each, by position,
 * or a code (0 unresolved, -1 removed, -2 not to be resolved).
 */
public class AppAgentExitCallInfo {

    private final long[] resolvedBackendComponentIds;
    private final boolean backendReresolutionEnabledForLargeController;

    public AppAgentExitCallInfo(long[] resolvedBackendComponentIds, boolean backendReresolutionEnabledForLargeController) {
        this.resolvedBackendComponentIds = resolvedBackendComponentIds;
        this.backendReresolutionEnabledForLargeController = backendReresolutionEnabledForLargeController;
    }

    public long[] getResolvedBackendComponentIds() {
        return resolvedBackendComponentIds;
    }

    public boolean isBackendReresolutionEnabledForLargeController() {
        return backendReresolutionEnabledForLargeController;
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.util.javalang.ADLong;

/**
 * The component a backend stands for: its backend id, and the application component (tier) it
 * resolved to, when it did.
 */
public abstract class AExitComponent {

    private final ADLong backendId;
    private volatile String componentId;

    protected AExitComponent(ADLong backendId) {
        this.backendId = backendId;
    }

    public ADLong getBackendId() {
        return backendId;
    }

    /** The id of the component the backend resolved to; null while unresolved. */
    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import java.util.Map;

/**
 * A backend that exit calls reach: its id in this agent and the properties that identify it.
 */
public class ExitCallInfo {

    private final int backendId;
    private final Map<String, String> identifyingProperties;

    public ExitCallInfo(int backendId, Map<String, String> identifyingProperties) {
        this.backendId = backendId;
        this.identifyingProperties = identifyingProperties;
    }

    public int getBackendId() {
        return backendId;
    }

    public Map<String, String> getIdentifyingProperties() {
        return identifyingProperties;
    }

    @Override
    public String toString() {
        return "backend " + backendId + " " + identifyingProperties;
    }
}

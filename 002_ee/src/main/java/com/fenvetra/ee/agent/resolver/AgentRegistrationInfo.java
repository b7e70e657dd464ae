/*
 * Holds the result of resolving the agent's identity. The constructor takes all eleven values at
 * once; four getters expose the three names and the runtime directory. The flags and the name
 * provider are read only by toString, which prints every field for logs.
 */
package com.fenvetra.ee.agent.resolver;

import java.util.Set;

/**
 * The names the agent registers with: application, tier (component) and node.
 */
public class AgentRegistrationInfo {

    /**
     * The caller's set itself is stored, not a copy, so later changes to it show in
     * getApplicationNames and toString.
     */
    private final Set<String> applicationNames;
    private final String applicationComponentName;
    private final String applicationComponentNodeName;
    private final String agentRuntimeDir;
    private final boolean forceAgentRegistration;
    private final boolean autoResolution;
    private final boolean selfService;
    private final boolean deferredRegistration;
    private final boolean componentNameWasGenerated;
    private final boolean useAsEphemeralNode;
    private final ISelfServiceNameProvider selfServiceNameProvider;

    /**
     * The six booleans are positional, in the order force, auto, self-service, deferred,
     * generated, ephemeral. Swapping two at a call site still compiles, so check the order when
     * adding one.
     */
    public AgentRegistrationInfo(Set<String> applicationNames, String applicationComponentName,
            String applicationComponentNodeName, String agentRuntimeDir, boolean forceAgentRegistration,
            boolean autoResolution, boolean selfService, boolean deferredRegistration,
            boolean componentNameWasGenerated, boolean useAsEphemeralNode,
            ISelfServiceNameProvider selfServiceNameProvider) {
        this.applicationNames = applicationNames;
        this.applicationComponentName = applicationComponentName;
        this.applicationComponentNodeName = applicationComponentNodeName;
        this.agentRuntimeDir = agentRuntimeDir;
        this.forceAgentRegistration = forceAgentRegistration;
        this.autoResolution = autoResolution;
        this.selfService = selfService;
        this.deferredRegistration = deferredRegistration;
        this.componentNameWasGenerated = componentNameWasGenerated;
        this.useAsEphemeralNode = useAsEphemeralNode;
        this.selfServiceNameProvider = selfServiceNameProvider;
    }

    public Set<String> getApplicationNames() {
        return applicationNames;
    }

    public String getApplicationComponentName() {
        return applicationComponentName;
    }

    public String getApplicationComponentNodeName() {
        return applicationComponentNodeName;
    }

    public String getAgentRuntimeDir() {
        return agentRuntimeDir;
    }

    @Override
    public String toString() {
        // Null fields print as "null" rather than failing. The set prints in its own format, e.g.
        // "application:[shop] tier:[web]", with each flag and the provider's toString in brackets.
        return "AgentRegistrationInfo:: application:" + applicationNames + " tier:[" + applicationComponentName
                + "] node:[" + applicationComponentNodeName + "] runtimeDir:[" + agentRuntimeDir
                + "] forceRegistration:[" + forceAgentRegistration + "] autoResolution:[" + autoResolution
                + "] selfService:[" + selfService + "] deferredRegistration:[" + deferredRegistration
                + "] componentNameWasGenerated:[" + componentNameWasGenerated + "] ephemeralNode:["
                + useAsEphemeralNode + "] selfServiceNameProvider:[" + selfServiceNameProvider + "]";
    }
}

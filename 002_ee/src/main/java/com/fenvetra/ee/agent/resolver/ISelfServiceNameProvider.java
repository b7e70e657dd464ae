package com.fenvetra.ee.agent.resolver;

/**
 * Names the application, tier and node of a self-service agent from what was resolved so far.
 */
public interface ISelfServiceNameProvider {

    void setApplicationName(String applicationName);

    void setApplicationComponentName(String applicationComponentName);

    void setApplicationComponentNodeName(String applicationComponentNodeName);

    void resolveNames();

    String getApplicationName();

    String getApplicationComponentName();

    String getApplicationComponentNodeName();

    boolean isComponentNameWasGenerated();

    boolean shouldRegistrationBeDeferred();

    void setAgentRegistrationInfo(AgentRegistrationInfo agentRegistrationInfo);
}

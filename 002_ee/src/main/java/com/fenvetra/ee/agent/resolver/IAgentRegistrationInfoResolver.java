/*
 * A resolver whose result is the agent's registration info.
 */
package com.fenvetra.ee.agent.resolver;

public interface IAgentRegistrationInfoResolver extends IResolver {

    AgentRegistrationInfo getAgentRegistrationInfo();
}

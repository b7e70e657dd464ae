package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * The agent's properties.
 */
public interface IAgentProperties {
}

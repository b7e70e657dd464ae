package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * The agent's channel to its controller, with what it knows of the host the agent runs on.
 */
public interface IConfigurationChannel {

    /**
     * The name that identifies this host uniquely to the controller; empty when none is known.
     */
    String getUniqueHostInformation();
}

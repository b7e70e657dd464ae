package com.fenvetra.ee.agent.resolver;

import com.fenvetra.ee.util.logging.ILogger;

/**
 * The system properties of one of the agent's processes, logged to the given logger.
 */
public class AgentSystemProperties {

    protected final ILogger logger;

    public AgentSystemProperties(ILogger logger) {
        this.logger = logger;
    }
}

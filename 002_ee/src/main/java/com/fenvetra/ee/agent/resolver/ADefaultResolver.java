package com.fenvetra.ee.agent.resolver;

import com.fenvetra.ee.agent.util.AgentSystemUtil;
import com.fenvetra.ee.util.logging.ILogger;

/**
 * Base of the resolvers: a logger, and the agent settings they read.
 */
public abstract class ADefaultResolver implements IResolver {

    protected final ILogger logger;

    protected ADefaultResolver(ILogger logger) {
        this.logger = logger;
    }

    /**
     * The system property if it is set, else the environment variable; an empty name is not
     * looked up.
     */
    protected String getProperty(String environmentVariable, String systemProperty, String description) {
        return AgentSystemUtil.getProperty(systemProperty, environmentVariable, description, logger);
    }
}

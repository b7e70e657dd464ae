package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.configuration.spi.IAgentSchedulerManager;

/**
 * The agent's injector: the singletons its services share.
 */
public interface ServiceComponent {

    ThreadArrayCleanupDaemon getThreadArrayCleanupDaemon();

    ConfigManager getConfigManager();

    IAgentSchedulerManager getAgentSchedulerManager();
}

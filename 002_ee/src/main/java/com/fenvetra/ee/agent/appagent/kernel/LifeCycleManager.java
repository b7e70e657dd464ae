package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.configuration.AgentSchedulerManager;
import com.fenvetra.ee.agent.configuration.spi.IAgentSchedulerManager;
import com.fenvetra.ee.agent.util.bounded.collections.BoundedCollectionConfigManager_Factory;

/**
 * Starts the agent's kernel and holds its injector.
 */
public class LifeCycleManager {

    private static volatile ServiceComponent injector;

    private LifeCycleManager() {
    }

    /** The injector; null until the kernel has started. */
    public static ServiceComponent getInjector() {
        return injector;
    }

    /**
     * Builds the injector once: the configuration, the global scheduler, the bounded collections'
     * configuration manager and the thread array cleanup daemon.
     */
    public static synchronized ServiceComponent start() {
        if (injector == null) {
            final ConfigManager configManager = new ConfigManager();
            final IAgentSchedulerManager schedulerManager = new AgentSchedulerManager();
            final ThreadArrayCleanupDaemon cleanupDaemon = new ThreadArrayCleanupDaemon();
            BoundedCollectionConfigManager_Factory.create(() -> configManager, () -> schedulerManager).get();
            cleanupDaemon.start();
            injector = new ServiceComponent() {
                public ThreadArrayCleanupDaemon getThreadArrayCleanupDaemon() {
                    return cleanupDaemon;
                }

                public ConfigManager getConfigManager() {
                    return configManager;
                }

                public IAgentSchedulerManager getAgentSchedulerManager() {
                    return schedulerManager;
                }
            };
        }
        return injector;
    }
}

package com.fenvetra.ee.agent.configuration.spi;

import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

public interface IAgentSchedulerManager {

    /** The scheduler the agent's periodic housekeeping runs on. */
    IAgentScheduledExecutorService getAgentGlobalScheduler();
}

/*
 * Creates one scheduled executor for each manager when the manager is built, and gives that same
 * executor to every caller of the getter. Its threads come from the JDK default thread factory,
 * renamed and marked daemon.
 */
package com.fenvetra.ee.agent.configuration;

import com.fenvetra.ee.agent.configuration.spi.IAgentSchedulerManager;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.util.javaspecific.scheduler.ExecutorFactory;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.util.concurrent.Executors;

/**
 * Owns the agent's global scheduler, whose daemon threads never keep the application alive.
 */
public class AgentSchedulerManager implements IAgentSchedulerManager {

    private final IAgentScheduledExecutorService globalScheduler = ExecutorFactory.newScheduledThreadPool(2,
            runnable -> {
                Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                // The default name stays as a suffix, e.g. "AD Global Scheduler-pool-1-thread-1",
                // so each thread keeps a distinct name in thread dumps.
                thread.setName("AD Global Scheduler-" + thread.getName());
                thread.setDaemon(true);
                return thread;
            }, ADLoggerFactory.getLogger("com.fenvetra.AgentScheduler"));

    public IAgentScheduledExecutorService getAgentGlobalScheduler() {
        return globalScheduler;
    }
}

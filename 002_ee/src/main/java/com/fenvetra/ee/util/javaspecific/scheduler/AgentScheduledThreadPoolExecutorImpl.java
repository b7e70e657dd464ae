/*
 * Adapts an ADScheduledThreadPoolExecutor to the agent's scheduler interface, turning each
 * AgentTimeUnit into its JDK TimeUnit. A SchedulerMonitor is made only when a logger is given, and
 * shutdown stops it before the executor. look writes the pool's counts at debug level.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledThreadPoolExecutor;

import java.util.concurrent.ScheduledFuture;

/**
 * An agent scheduler over an ADScheduledThreadPoolExecutor. With a logger, a SchedulerMonitor
 * looks at it periodically until it is shut down.
 */
class AgentScheduledThreadPoolExecutorImpl implements IAgentScheduledThreadPoolExecutor {

    private final ADScheduledThreadPoolExecutor executor;
    private final ILogger logger;
    private final SchedulerMonitor monitor;

    AgentScheduledThreadPoolExecutorImpl(ADScheduledThreadPoolExecutor executor, ILogger logger) {
        this.executor = executor;
        this.logger = logger;
        this.monitor = logger == null ? null : new SchedulerMonitor(this, logger);
    }

    public ScheduledFuture<?> schedule(Runnable command, long delay, AgentTimeUnit unit) {
        return executor.schedule(command, delay, unit.toTimeUnit());
    }

    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, AgentTimeUnit unit) {
        return executor.scheduleAtFixedRate(command, initialDelay, period, unit.toTimeUnit());
    }

    public void shutdown() {
        if (monitor != null) {
            monitor.stopMonitoring();
        }
        // Under the JDK defaults, new tasks are refused, one-shot delayed tasks already queued
        // still run, and periodic ones stop.
        executor.shutdown();
    }

    public void look() {
        if (logger != null) {
            // The four counts are read one after another without a lock, so they may not describe
            // a single moment.
            logger.debug("Scheduler: pool size " + executor.getPoolSize() + ", active " + executor.getActiveCount()
                    + ", queued " + executor.getQueue().size() + ", completed " + executor.getCompletedTaskCount());
        }
    }
}

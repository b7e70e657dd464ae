/*
 * Scheduling for agent tasks with delays and periods in AgentTimeUnit, so only milliseconds or
 * seconds can be given.
 */
package com.fenvetra.ee.util.spi;

import java.util.concurrent.ScheduledFuture;

/**
 * Runs the agent's tasks later or periodically.
 */
public interface IAgentScheduledExecutorService {

    ScheduledFuture<?> schedule(Runnable command, long delay, AgentTimeUnit unit);

    ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, AgentTimeUnit unit);

    void shutdown();
}

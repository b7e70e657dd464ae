package com.fenvetra.ee.util.spi;

/**
 * An agent scheduler on a pool of threads, which can be looked at while it runs.
 */
public interface IAgentScheduledThreadPoolExecutor extends IAgentScheduledExecutorService {

    /**
     * Logs the pool's threads and tasks: the queued, running and completed counts.
     */
    void look();
}

/*
 * Builds scheduled executors whose worker threads hold back before each task while a process-wide
 * pause is set. Every overload creates a PausedExecutionScheduledThreadPoolExecutor and wraps it
 * in AgentScheduledThreadPoolExecutorImpl with an optional logger. pauseExecutions and
 * resumeExecutions write one shared volatile value, which these executors read before each task,
 * and each task start is also counted when ExecutionTracker is enabled.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.collections.bounded.safety.ICustomAction;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledThreadPoolExecutor;

import java.util.concurrent.ThreadFactory;

/**
 * Provides a factory for javaspecific wrappers of ScheduledThreadPoolExecutor.
 *
 */
public class ExecutorFactory {

    /**
     * Serves as both flag and sleep length in milliseconds: any value above zero means paused, and
     * zero or below means run.
     */
    private static volatile int pauseExecutions = 0;

    private ExecutorFactory() {
    }

    /**
     * Creates Agent Scheduler.
     *
     */
    public static IAgentScheduledThreadPoolExecutor newScheduledThreadPool(int corePoolSize,
            ThreadFactory threadFactory, ILogger logger) {
        return toIAgentScheduledThreadPoolExecutor(createADScheduledThreadPoolExecutor(corePoolSize,
                threadFactory), logger);
    }

    /**
     * Creates Agent Scheduler.
     *
     */
    public static IAgentScheduledThreadPoolExecutor newScheduledThreadPool(int corePoolSize, ILogger logger) {
        return toIAgentScheduledThreadPoolExecutor(createADScheduledThreadPoolExecutor(corePoolSize), logger);
    }

    /**
     * Creates Agent Scheduler with max tasks Queue.
     *
     */
	public static IAgentScheduledThreadPoolExecutor newScheduledThreadPool(int corePoolSize, int maxTasksAllowed,
            BoundsPolicy policy, ICustomAction customAction, ThreadFactory threadFactory, ILogger logger) {
        return toIAgentScheduledThreadPoolExecutor(createADScheduledThreadPoolExecutor(
        		corePoolSize, maxTasksAllowed, policy, customAction, threadFactory), logger);
    }


    /**
     * Creates Agent Scheduler without a logger.
     */
    public static IAgentScheduledThreadPoolExecutor newScheduledThreadPool(int coreSize) {
        // A null local typed as ILogger picks the (int, ILogger) overload, because a bare null
        // would be ambiguous against the (int, ThreadFactory) overload.
        final ILogger logger = null;
        return newScheduledThreadPool(coreSize, logger);
    }


    /**
     * Creates Agent Scheduler without a logger.
     */
    public static IAgentScheduledThreadPoolExecutor newScheduledThreadPool(int corePoolSize,
            ThreadFactory threadFactory) {
        // Typed as ILogger so that the three-argument overload taking a logger is chosen.
        final ILogger logger = null;
        return newScheduledThreadPool(corePoolSize, threadFactory, logger);
    }

    /**
     * Temporarily pause agent activity.
     *
     * May be called from any Agent thread.
     *
     */
    public static void pauseExecutions(int delayWait) {
        // Takes effect at the next task start, and tasks already running are not stopped. For
        // example, pauseExecutions(500) makes each worker sleep in 500 ms steps before its next
        // task until resumeExecutions is called.
        ExecutorFactory.pauseExecutions = delayWait;
    }

    /**
     * Allow agent activity to resume.
     *
     * May be called from any Agent thread.
     *
     */
    public static void resumeExecutions() {
        // Sleeping workers see zero only after their current sleep ends, so they may wait up to
        // one more pause interval.
        ExecutorFactory.pauseExecutions = 0;
    }

    private static ADScheduledThreadPoolExecutor createADScheduledThreadPoolExecutor(int corePoolSize) {
        return new PausedExecutionScheduledThreadPoolExecutor(corePoolSize);
    }

    private static ADScheduledThreadPoolExecutor createADScheduledThreadPoolExecutor(int corePoolSize,
            ThreadFactory threadFactory) {
        return new PausedExecutionScheduledThreadPoolExecutor(corePoolSize, threadFactory);
    }

	private static ADScheduledThreadPoolExecutor createADScheduledThreadPoolExecutor(int corePoolSize, 
    		int maxTasksAllowed, BoundsPolicy policy, ICustomAction customAction, ThreadFactory threadFactory) {
        return new PausedExecutionScheduledThreadPoolExecutor(corePoolSize, maxTasksAllowed, policy, 
        		customAction, threadFactory);
    }

    private static IAgentScheduledThreadPoolExecutor toIAgentScheduledThreadPoolExecutor(
            ADScheduledThreadPoolExecutor executor, ILogger logger) {
        return new AgentScheduledThreadPoolExecutorImpl(executor,logger);
    }

    /**
     * Waits before each execution while executions are paused.
     */
    private static class PausedExecutionScheduledThreadPoolExecutor extends ADScheduledThreadPoolExecutor {
        public PausedExecutionScheduledThreadPoolExecutor(int corePoolSize) {
            super(corePoolSize);
        }
        
        public PausedExecutionScheduledThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory) {
            super(corePoolSize, threadFactory);
        }
        
		public PausedExecutionScheduledThreadPoolExecutor(int corePoolSize,
    			int maxTasksAllowed, BoundsPolicy policy, ICustomAction customAction, ThreadFactory threadFactory) {
            super(corePoolSize, maxTasksAllowed, policy, customAction, threadFactory);
        }


        protected void beforeExecute(Thread t, Runnable r) {

            // The volatile field is re-read on every pass, so a resume, or a new interval set
            // meanwhile, is seen after the current sleep.
            while (ExecutorFactory.pauseExecutions >0) {
                try {
                    Thread.sleep(pauseExecutions);
                } catch (InterruptedException e) {
                    // An interrupt, such as a shutdown's, ends the pause and stays set for the task.
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            // Counting happens only after the pause ends, so a held-back task is counted once,
            // when it actually starts.
            if (ExecutionTracker.ENABLED) {
                ExecutionTracker.track(r);
            }

            // Called last so that the parent's own pre-task work runs after the wait.
            super.beforeExecute(t, r);
        }
    }
}

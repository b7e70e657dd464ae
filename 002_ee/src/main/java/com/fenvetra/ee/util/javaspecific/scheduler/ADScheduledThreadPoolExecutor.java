/*
 * Bounds the work queue of a ScheduledThreadPoolExecutor. Each scheduled task passes through a
 * decorateTask hook into bound, which compares the queue's current size with maxTasksAllowed
 * before the task is queued. The two shorter constructors set Integer.MAX_VALUE and the warn
 * policy with no custom action, so in effect they set no bound.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.collections.bounded.safety.ICustomAction;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * The agent's scheduled thread pool. With a bound, a task scheduled while maxTasksAllowed tasks
 * are queued is handled by the policy: kept (after the custom action runs), cancelled, or refused.
 */
public class ADScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    private final int maxTasksAllowed;
    private final BoundsPolicy policy;
    private final ICustomAction customAction;

    public ADScheduledThreadPoolExecutor(int corePoolSize) {
        this(corePoolSize, Integer.MAX_VALUE, BoundsPolicy.WARN_IF_BOUND_EXCEEDED, null,
                Executors.defaultThreadFactory());
    }

    public ADScheduledThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory) {
        this(corePoolSize, Integer.MAX_VALUE, BoundsPolicy.WARN_IF_BOUND_EXCEEDED, null, threadFactory);
    }

    public ADScheduledThreadPoolExecutor(int corePoolSize, int maxTasksAllowed, BoundsPolicy policy,
            ICustomAction customAction, ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
        this.maxTasksAllowed = maxTasksAllowed;
        this.policy = policy;
        this.customAction = customAction;
        // A task cancelled once it is queued is removed at once, so it stops counting towards the
        // size that bound reads.
        setRemoveOnCancelPolicy(true);
    }

    @Override
    protected <V> RunnableScheduledFuture<V> decorateTask(Runnable runnable, RunnableScheduledFuture<V> task) {
        return bound(task);
    }

    @Override
    protected <V> RunnableScheduledFuture<V> decorateTask(Callable<V> callable, RunnableScheduledFuture<V> task) {
        return bound(task);
    }

    private <V> RunnableScheduledFuture<V> bound(RunnableScheduledFuture<V> task) {
        // The new task is not yet in the queue. With maxTasksAllowed 3, a task arriving with 2
        // queued passes, and one arriving with 3 queued meets the policy.
        if (getQueue().size() < maxTasksAllowed) {
            return task;
        }
        switch (policy) {
            case EXCEPTION_IF_BOUND_EXCEEDED:
                // Thrown inside schedule, so the caller gets the exception and no future.
                throw new RejectedExecutionException(maxTasksAllowed + " tasks are queued already");
            case SILENT_FAIL_BOUND_EXCEEDED:
                // The caller still gets a future, already cancelled, whose get throws
                // CancellationException.
                task.cancel(false);
                return task;
            default:
                if (customAction != null) {
                    customAction.execute();
                }
                return task;
        }
    }
}

/*
 * Exercises the scheduler factory's executors with real threads and bounded waits: periodic runs,
 * a global pause and resume, queue bounds under three policies, the monitor thread, and the
 * nano-time adjuster. The recording logger keeps each message with its level so the tests can
 * assert on what was logged. Every executor is shut down, and paused execution is resumed, in
 * finally blocks so that a failure does not leak threads or state into other tests.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledThreadPoolExecutor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class SchedulerTest {

    /** Keeps what is logged, by level. */
    static class RecordingLogger implements ILogger {
        /**
         * Copy-on-write, because executor and monitor threads append while the test thread reads.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();

        /**
         * Reporting debug as enabled lets code that checks this before logging reach its debug
         * output.
         */
        public boolean isDebugEnabled() { return true; }
        public void debug(String message) { lines.add("DEBUG " + message); }
        /**
         * The throwable is dropped; only the level and message are kept.
         */
        public void debug(String message, Throwable t) { lines.add("DEBUG " + message); }
        public void info(String message) { lines.add("INFO " + message); }
        public void info(String message, Throwable t) { lines.add("INFO " + message); }
        public void warn(String message) { lines.add("WARN " + message); }
        public void warn(String message, Throwable t) { lines.add("WARN " + message); }
        public void error(String message) { lines.add("ERROR " + message); }
        public void error(String message, Throwable t) { lines.add("ERROR " + message); }
    }

    @Test
    void executorsRunPauseAndResume() throws Exception {
        RecordingLogger logger = new RecordingLogger();
        IAgentScheduledThreadPoolExecutor executor = ExecutorFactory.newScheduledThreadPool(2, Executors.defaultThreadFactory(), logger);
        try {
            AtomicInteger runs = new AtomicInteger();
            CountDownLatch three = new CountDownLatch(3);
            // The task starts with no delay and repeats every 10 ms; the latch waits for three
            // runs with a 5-second cap, so a stalled scheduler fails the test instead of hanging
            // it.
            ScheduledFuture<?> periodic = executor.scheduleAtFixedRate(() -> { runs.incrementAndGet(); three.countDown(); },
                    0, 10, AgentTimeUnit.MILLISECONDS);
            assertTrue(three.await(5, TimeUnit.SECONDS));
            periodic.cancel(false);

            // While paused, a task with zero delay does not run within 200 ms, and it runs once
            // resumeExecutions is called. The call is static, so the state it sets reaches beyond
            // this executor.
            ExecutorFactory.pauseExecutions(5);
            CountDownLatch ran = new CountDownLatch(1);
            executor.schedule(ran::countDown, 0, AgentTimeUnit.SECONDS);
            assertFalse(ran.await(200, TimeUnit.MILLISECONDS));
            ExecutorFactory.resumeExecutions();
            assertTrue(ran.await(5, TimeUnit.SECONDS));

            // look writes its report at debug level as the last logged line, starting with the
            // pool size of 2 set above.
            executor.look();
            assertTrue(logger.lines.get(logger.lines.size() - 1).startsWith("DEBUG Scheduler: pool size 2"), logger.lines.toString());
        } finally {
            ExecutorFactory.resumeExecutions();
            executor.shutdown();
        }
    }

    @Test
    void boundedExecutorsApplyTheirPolicy() throws Exception {
        // With these settings one delayed task is accepted, and a second task scheduled while the
        // first is still waiting out its second exceeds the bound. Each policy handles that second
        // task differently: EXCEPTION throws RejectedExecutionException, SILENT returns an already
        // cancelled future, and WARN keeps the task.
        IAgentScheduledThreadPoolExecutor refusing = ExecutorFactory.newScheduledThreadPool(1, 1,
                BoundsPolicy.EXCEPTION_IF_BOUND_EXCEEDED, null, Executors.defaultThreadFactory(), null);
        AtomicInteger overflows = new AtomicInteger();
        IAgentScheduledThreadPoolExecutor dropping = ExecutorFactory.newScheduledThreadPool(1, 1,
                BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED, overflows::incrementAndGet, Executors.defaultThreadFactory(), null);
        IAgentScheduledThreadPoolExecutor warning = ExecutorFactory.newScheduledThreadPool(1, 1,
                BoundsPolicy.WARN_IF_BOUND_EXCEEDED, overflows::incrementAndGet, Executors.defaultThreadFactory(), null);
        try {
            refusing.schedule(() -> { }, 1, AgentTimeUnit.SECONDS);
            assertThrows(RejectedExecutionException.class, () -> refusing.schedule(() -> { }, 1, AgentTimeUnit.SECONDS));

            dropping.schedule(() -> { }, 1, AgentTimeUnit.SECONDS);
            assertTrue(dropping.schedule(() -> { }, 1, AgentTimeUnit.SECONDS).isCancelled());

            warning.schedule(() -> { }, 1, AgentTimeUnit.SECONDS);
            assertFalse(warning.schedule(() -> { }, 1, AgentTimeUnit.SECONDS).isCancelled());
            // The dropping and warning executors share one counter, and it ends at 1, so their two
            // overflows together fire the callback once.
            assertEquals(1, overflows.get());
        } finally {
            refusing.shutdown();
            dropping.shutdown();
            warning.shutdown();
        }
    }

    @Test
    void monitorStopsOnRequestAndOnInterrupt() throws Exception {
        RecordingLogger logger = new RecordingLogger();
        IAgentScheduledThreadPoolExecutor executor = ExecutorFactory.newScheduledThreadPool(1);
        try {
            // The test never calls start; the interrupt logged below shows that the constructor
            // starts the thread.
            SchedulerMonitor stopped = new SchedulerMonitor(executor, logger);
            stopped.stopMonitoring();
            // The join is capped at 5 seconds, so a monitor that ignores the stop request fails
            // the test instead of hanging it.
            stopped.join(5000);
            assertFalse(stopped.isAlive());

            SchedulerMonitor interrupted = new SchedulerMonitor(executor, logger);
            interrupted.interrupt();
            interrupted.join(5000);
            assertFalse(interrupted.isAlive());
            // An interrupt ends the monitor and logs the exception's string form at debug level.
            assertTrue(logger.lines.contains("DEBUG java.lang.InterruptedException"), logger.lines.toString());
        } finally {
            executor.shutdown();
        }
        assertFalse(ExecutionTracker.ENABLED);
    }

    @Test
    void nanoTimeFollowsTheClockWithoutFalseAdjustments() throws Exception {
        // In SYNC mode the elapsed time across a 50 ms sleep must be at least 40 ms, which allows
        // for timer granularity, and under 5 s.
        ADNanoTimeAdjuster sync = new ADNanoTimeAdjuster(ADNanoTimeAdjuster.RunType.SYNC);
        long first = sync.getCurrentNanoTime();
        Thread.sleep(50);
        long elapsed = sync.getCurrentNanoTime() - first;
        assertTrue(elapsed >= 40_000_000L && elapsed < 5_000_000_000L, String.valueOf(elapsed));

        RecordingLogger logger = new RecordingLogger();
        ADNanoTimeAdjuster async = new ADNanoTimeAdjuster(ADNanoTimeAdjuster.RunType.ASYNC);
        async.setLogger(logger);
        Thread.sleep(300);
        long now = async.getCurrentNanoTime();
        // After 300 ms the ASYNC value lies between 0.1 s and 5 s, so it counts from a start near
        // construction rather than from an arbitrary origin.
        assertTrue(now > 100_000_000L && now < 5_000_000_000L, String.valueOf(now));
        // Nothing is logged over 300 ms of steady running, so no adjustment was reported.
        assertEquals(List.of(), logger.lines);
    }
}

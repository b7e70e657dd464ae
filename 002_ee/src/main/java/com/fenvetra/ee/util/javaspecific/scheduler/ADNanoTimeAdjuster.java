package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.javaspecific.atomic.AgentAtomicLongImpl;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentAtomicLong;

/**
 * Provides nanotime values computed from milliseconds, compensating
 * for changes of the system clock.
 */
class ADNanoTimeAdjuster {

    /**
     * Milliseconds slept between async recomputations; the drift checks in asyncRun assume each
     * wakeup advances the clock by this amount.
     */
    final static long WAKEUP_INTERVAL = 10L;

    final static long WAKEUP_INTERVAL_NANOS = 10L;

    /**
     * Milliseconds of forward jump the async loop accepts before treating the jump as a clock
     * change; 10000 means 10 seconds.
     */
    final static long CLOCK_JUMP_AHEAD_TOLERANCE = 10000L;

    /**
     * Sync-mode tolerance in milliseconds; 300000 means 5 minutes, much looser because calls may
     * be far apart.
     */
    final static long SYNC_CLOCK_JUMP_AHEAD_TOLERANCE = 300000L;

    /**
     * A thread whose run() method repeatedly updates currentTimeInNanos.
     */
    private class AsyncThread extends Thread {

        AsyncThread() {
            super("ADNanoTimeAdjuster");
            // Daemon, so this endless loop never keeps the JVM alive.
            this.setDaemon(true);
        }

        public void run() {
            asyncRun();
        }
    }

    enum RunType {
        SYNC,
        ASYNC
    };

    private RunType runType;

    // Modified only by asyncRun()
    private volatile long currentTimeInNanos;

    private IAgentAtomicLong lastTime; // last millis seen

    private IAgentAtomicLong startTime; // millis corresponding to nanotime 0

    private ILogger logger;

    /**
     * Construct a ADNanoTimeAdjuster.  If runType is ASYNC, a thread is
     * created whose run() method repeatedly updates currentTimeInNanos.
     * Otherwise, no thread is created.
     *
     * @param runType
     */
    ADNanoTimeAdjuster(RunType runType) {

        this.runType = runType;

        if (runType == RunType.ASYNC) {
            // In ASYNC mode startTime and lastTime stay null, so getCurrentNanoTimeSync must only
            // run in SYNC mode.
            new AsyncThread().start();
        } else {
            long now = System.currentTimeMillis();
            startTime = new AgentAtomicLongImpl(now);
            lastTime = new AgentAtomicLongImpl(now);
        }
    }

    /**
     * Returns the nanotime at the time of the call.
     *
     * @return nanos
     */
    long getCurrentNanoTime() {
        // ASYNC reads a volatile long, which stays atomic even on 32-bit JVMs, but the value can
        // be up to one WAKEUP_INTERVAL old.
        if (runType == RunType.ASYNC) {
            // Just return the previously calculated value.
            return currentTimeInNanos;
        } else {
            // Gotta do it ourselves
            return getCurrentNanoTimeSync();
        }
    }

    /*
     * Does on-the-fly calculation of the nanotime.
     * Calculates the current time in nanos by subtracting startTime (expressed in millis)
     * from the current time, then multiplying by 1000000.
     * This method accounts for the possibility that the system clock will be
     * changed and makes a suitable compensation.
     * Called only for runType = SYNC
     */
    private long getCurrentNanoTimeSync() {
        // Retries until one thread wins both compare-and-set updates; losing threads recompute
        // from fresh values.
        while (true) {
            // save several values, to be compared later
            long now = System.currentTimeMillis();
            long lt = lastTime.get();
            long st = startTime.get();

            long newStartTime;

            // how far off are we?
            long offBy = now - lt;

            long newLastTime;

            // If the clock has not gone backward and has not jumped ahead by more than
            // SYNC_CLOCK_JUMP_AHEAD_TOLERANCE, keep startTime as it is.
            if (offBy >= 0 && offBy <= SYNC_CLOCK_JUMP_AHEAD_TOLERANCE) {
                // No problem.
                newStartTime = st;
                newLastTime = now;

            } else {
                // startTime will increase by the
                // difference (offBy) between the current time and lastTime.
                newStartTime = st + offBy;  // note offBy may be < 0
                newLastTime = now;

                if (logger != null)
                    logger.warn( String.format(
                                 "ADNanoTimeAdjuster detected time difference %d not as expected - initial time adjusted",
                                offBy));
            }

			/* Using compareAndSet for increased concurrency.
			 * The basic idea is that while computation can be done in parallel, update
			 * can be done only if no other thread has altered startTime or lastTime.
			 * If it's found that startTime or lastTime have changed out from under us,
			 * we forget what we computed and start over.
			 */
            if (startTime.compareAndSet(st, newStartTime)) { // overwrite startTime
                        // if it still has the expected value
                if (lastTime.compareAndSet(lt, newLastTime)) { // overwrite
                            // lastTime if it still has the expected value
                    // We're the winner
                    long answer = (now - newStartTime) * 1000000;
                    // Both fields now hold this thread's values, so the pair is consistent for
                    // this answer.
                    return answer;
                }

                /*
                 * lastTime was changed by someone else. If startTime still has
                 * newStartTime we put the old value back; otherwise we log a warning.
                 * Either way we start over.
                 */
                if (!startTime.compareAndSet(newStartTime, st)) {
                    if (logger != null) {
                        String message = String
                                .format(
                                        "Possible inconsistency between startTime %d and lastTime %d",
                                        newStartTime, lt);
                        logger.warn(message);
                    }
                }
            }
        }
    }

    /**
     * The method run repeatedly wakes up every WAKEUP_INTERVAL ms.
     * The assumption is that the system clock time hasn't changed
     * by more than CLOCK_JUMP_AHEAD_TOLERANCE. On wakeup, currentTimeInNanos
     * is recalculated. This method allows 64-bit longs to be returned by
     * getCurrentNanoTime() in a multi-thread environment.
     */
    void asyncRun() {
        try {
            // initialTimeInNanos starts as the system time in millis and is adjusted
            // whenever clock changes need to be compensated.
            long initialTimeInNanos = System.currentTimeMillis();

            long nowInMillis;
            long diff;
            long lastTimeInMillis = initialTimeInNanos;

            // Wake up every WAKEUP_INTERVAL ms. Most of the time:
            // nowInMillis - lastTimeInMillis == WAKEUP_INTERVAL

            while (true) {

                Thread.sleep(WAKEUP_INTERVAL);

                nowInMillis = System.currentTimeMillis();

                // Zero when exactly WAKEUP_INTERVAL elapsed; e.g. last 1000 and now 1013 gives
                // diff 3, which is ignored as below tolerance.
                diff = nowInMillis - (lastTimeInMillis + WAKEUP_INTERVAL);

                if (diff < 0) {
                    // The difference is negative when the system
                    // clock has been set backwards. Compute a suitable
                    // initialTimeInNanos.
                    initialTimeInNanos = getAdjustment(diff, initialTimeInNanos);

                    if (logger != null) {
                        logger
                                .warn( String.format(
                                        "ADNanoTimeAdjuster detected time difference %d less than expected - initial time adjusted",
                                        diff));
                    }
                } else if (diff > CLOCK_JUMP_AHEAD_TOLERANCE) {
                    // The system clock jumped ahead, so initialTimeInNanos must be
                    // increased by diff.
                    initialTimeInNanos += diff;

                    if (logger != null) {
                        logger
                                .warn( String.format(
                                        "ADNanoTimeAdjuster detected time difference %d greater than expected - initial time adjusted",
                                        diff));
                    }
                }
                // Milliseconds times 1000000 gives nanoseconds, so the resolution is only one
                // millisecond.
                currentTimeInNanos = (nowInMillis - initialTimeInNanos) * 1000000;
                lastTimeInMillis = nowInMillis;
            }
        } catch (InterruptedException e) {
            if (logger != null) {
                logger.error(String.format(
                        "Exception %s thrown in ADNanoTimeAdjuster.run()", e
                                .toString()), e);
            }
        }
    }

    /**
     * This method is called if the clock has been set backward.
     * It moves initialTimeInNanos back by WAKEUP_INTERVAL - diff.
     */
    private long getAdjustment(long diff, long initialTimeInNanos) {
        // With diff negative, e.g. -50, the adjustment is -(10 + 50) = -60.
        long adjustment = - (WAKEUP_INTERVAL - diff);
        return initialTimeInNanos + adjustment;
    }

    /**
     * @param logger
     *            the logger to set
     */
    void setLogger(ILogger logger) {
        this.logger = logger;
    }

}

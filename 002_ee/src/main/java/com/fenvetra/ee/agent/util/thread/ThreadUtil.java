/*
 * Static wrappers over Thread, for the current thread's id and a given thread's name.
 */
package com.fenvetra.ee.agent.util.thread;

/**
 * What the agent reads of threads.
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    public static long getCurrentThreadId() {
        return Thread.currentThread().getId();
    }

    public static String getName(Thread thread) {
        return thread.getName();
    }
}

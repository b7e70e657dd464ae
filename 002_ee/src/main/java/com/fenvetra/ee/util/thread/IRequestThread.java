package com.fenvetra.ee.util.thread;

/**
 * State kept for a request on the thread that serves it.
 */
public interface IRequestThread {
}

package com.fenvetra.ee.agent.appagent.boot.heapcount;

/**
 * Counts the heap allocations of the agent's threads.
 */
public abstract class AHeapCounter {

    /** What the counter counts. */
    public enum Mode {
        NONE
    }

    /** The allocations counted for the types whose names start with a prefix. */
    public static class AllocationCountByClassPrefix {
    }
}

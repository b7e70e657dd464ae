package com.fenvetra.ee.agent.appagent.boot.heapcount;

/**
 * Traces the heap allocations counted on the agent's threads.
 */
public interface IBootHeapAllocationTracer {
}

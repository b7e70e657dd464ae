package com.fenvetra.ee.agent.appagent.services.gcvisibility;

/**
 * Reports the figures of one kind of garbage collection to its metric reporters.
 */
public interface GCEventPublisher {

    void publishGCMetrics(Object gcState);
}

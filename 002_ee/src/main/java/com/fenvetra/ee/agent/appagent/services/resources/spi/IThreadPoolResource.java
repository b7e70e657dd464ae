package com.fenvetra.ee.agent.appagent.services.resources.spi;

/**
 * A thread pool as a resource of the transactions that run on it.
 */
public interface IThreadPoolResource {
}

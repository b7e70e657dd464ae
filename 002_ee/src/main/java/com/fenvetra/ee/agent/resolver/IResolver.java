package com.fenvetra.ee.agent.resolver;

/**
 * Resolves one piece of the agent's identity when run, synchronously or on its own thread.
 */
public interface IResolver extends Runnable {

    String getName();

    boolean resolveAsync();

    boolean resolutionSucceeded();

    void cancelResolution();

    void cleanUpAfterRun();
}

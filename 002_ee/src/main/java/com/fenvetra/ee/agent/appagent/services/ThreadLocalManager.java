package com.fenvetra.ee.agent.appagent.services;

/**
 * The agent's state kept per thread.
 */
public class ThreadLocalManager {
}

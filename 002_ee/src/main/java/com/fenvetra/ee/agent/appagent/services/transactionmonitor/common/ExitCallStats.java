package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * Counts and times of the exit calls to one backend.
 */
public class ExitCallStats {
}

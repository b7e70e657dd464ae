package com.fenvetra.ee.agent.appagent.services.snapshot;

/**
 * The summary of a snapshot's exit calls.
 */
public class SnapshotExitCallSummary {
}

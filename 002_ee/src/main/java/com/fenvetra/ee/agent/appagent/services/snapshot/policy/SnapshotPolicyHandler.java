package com.fenvetra.ee.agent.appagent.services.snapshot.policy;

/**
 * Decides which requests are snapshotted.
 */
public class SnapshotPolicyHandler {
}

package com.fenvetra.ee.agent.appagent.services.snapshot;

/**
 * The snapshots of a transaction that spans several threads.
 */
public class SnapshotCluster {
}

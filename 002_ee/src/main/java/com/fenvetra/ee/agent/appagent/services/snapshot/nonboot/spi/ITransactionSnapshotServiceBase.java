package com.fenvetra.ee.agent.appagent.services.snapshot.nonboot.spi;

/**
 * The snapshot service an entry point delegate starts with.
 */
public interface ITransactionSnapshotServiceBase {
}

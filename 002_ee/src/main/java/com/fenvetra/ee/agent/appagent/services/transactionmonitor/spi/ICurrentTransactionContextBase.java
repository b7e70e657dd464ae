package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi;

/**
 * What every transaction context offers.
 */
public interface ICurrentTransactionContextBase {

    /** Whether this request is being snapshotted. */
    boolean isSnapshotEnabled();
}

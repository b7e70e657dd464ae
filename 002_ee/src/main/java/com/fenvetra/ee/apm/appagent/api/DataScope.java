package com.fenvetra.ee.apm.appagent.api;

/**
 * Where custom data added to a transaction is shown.
 */
public enum DataScope {
    SNAPSHOTS,
    ANALYTICS
}

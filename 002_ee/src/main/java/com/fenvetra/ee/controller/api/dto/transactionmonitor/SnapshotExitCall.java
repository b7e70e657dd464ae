package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * An exit call as a snapshot shows it.
 */
public class SnapshotExitCall {

    private String detailString;
    private String exitPointName;

    public void setDetailString(String detailString) {
        this.detailString = detailString;
    }

    public void setExitPointName(String exitPointName) {
        this.exitPointName = exitPointName;
    }
}

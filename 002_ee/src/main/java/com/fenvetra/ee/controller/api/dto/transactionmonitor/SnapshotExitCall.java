package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * An exit call as a snapshot shows it.
 */
public class SnapshotExitCall {

    private String detailString;

    public void setDetailString(String detailString) {
        this.detailString = detailString;
    }
}

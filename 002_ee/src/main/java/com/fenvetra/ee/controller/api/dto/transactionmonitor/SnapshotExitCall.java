package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.NameValuePair;

/**
 * An exit call as a snapshot shows it: its detail, exit point name and properties.
 */
public class SnapshotExitCall {

    private String detailString;
    private String exitPointName;
    private NameValuePair[] properties = new NameValuePair[0];

    public void setDetailString(String detailString) {
        this.detailString = detailString;
    }

    public void setExitPointName(String exitPointName) {
        this.exitPointName = exitPointName;
    }

    public NameValuePair[] getProperties() {
        return properties;
    }

    public void setProperties(NameValuePair[] properties) {
        this.properties = properties;
    }
}

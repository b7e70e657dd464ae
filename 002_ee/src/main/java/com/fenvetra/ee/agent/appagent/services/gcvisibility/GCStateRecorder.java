/*
 * Bundles the young and tenured GCDetail of one collection, so a publisher receives both
 * generations from one object. Stores them as given, without checks.
 */
package com.fenvetra.ee.agent.appagent.services.gcvisibility;

/**
 * The young and tenured generations' figures of one collection.
 */
public class GCStateRecorder {

    private final GCDetail youngGenDetails;
    private final GCDetail tenuredGenDetails;

    public GCStateRecorder(GCDetail youngGenDetails, GCDetail tenuredGenDetails) {
        this.youngGenDetails = youngGenDetails;
        this.tenuredGenDetails = tenuredGenDetails;
    }

    public GCDetail getYoungGenDetails() {
        return youngGenDetails;
    }

    public GCDetail getTenuredGenDetails() {
        return tenuredGenDetails;
    }
}

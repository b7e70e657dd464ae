/*
 * Holds a cluster link's identity and mode in final fields set once by the constructor, with a
 * getter for each and no other behavior.
 */
package org.apache.kafka.metadata;

import kafka.server.link.ClusterLinkConfig;

import org.apache.kafka.common.Uuid;

/**
 * A cluster link, as the controller knows it: its id, name and mode.
 */
public class ClusterLink {
    private final Uuid linkId;
    private final String linkName;
    private final ClusterLinkConfig.LinkMode linkMode;

    /**
     * No argument is checked here, so any of them may be null.
     */
    public ClusterLink(Uuid linkId, String linkName, ClusterLinkConfig.LinkMode linkMode) {
        this.linkId = linkId;
        this.linkName = linkName;
        this.linkMode = linkMode;
    }

    public Uuid linkId() {
        return linkId;
    }

    public String linkName() {
        return linkName;
    }

    public ClusterLinkConfig.LinkMode linkMode() {
        return linkMode;
    }
}

package org.apache.kafka.controller;

import org.apache.kafka.common.Uuid;

/**
 * What the controller knows of the request it handles: its header, which names the cluster link
 * the request comes over.
 */
public class ControllerRequestContext {
    private final RequestHeader requestHeader;

    public ControllerRequestContext(Uuid clusterLinkId) {
        this.requestHeader = new RequestHeader(clusterLinkId);
    }

    public RequestHeader requestHeader() {
        return requestHeader;
    }

    public static class RequestHeader {
        private final Uuid clusterLinkId;

        RequestHeader(Uuid clusterLinkId) {
            this.clusterLinkId = clusterLinkId;
        }

        /** The link the request comes over; null for a request that comes over none. */
        public Uuid clusterLinkId() {
            return clusterLinkId;
        }
    }
}

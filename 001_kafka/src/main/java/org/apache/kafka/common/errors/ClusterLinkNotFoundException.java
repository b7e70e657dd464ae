package org.apache.kafka.common.errors;

/**
 * The cluster link a request names does not exist.
 */
public class ClusterLinkNotFoundException extends ApiException {
    public ClusterLinkNotFoundException(String message) {
        super(message);
    }
}

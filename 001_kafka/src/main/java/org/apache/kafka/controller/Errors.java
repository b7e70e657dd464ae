package org.apache.kafka.controller;

import org.apache.kafka.common.errors.ClusterLinkNotFoundException;

/**
 * The errors that the controller's mirror topic requests answer with: Apache Kafka's protocol
 * errors, and the cluster link's own, which Kafka's closed enum of errors cannot hold.
 */
public final class Errors {
    public static final Errors NONE = new Errors(org.apache.kafka.common.protocol.Errors.NONE);
    public static final Errors INVALID_REQUEST = new Errors(org.apache.kafka.common.protocol.Errors.INVALID_REQUEST);
    public static final Errors UNKNOWN_TOPIC_ID = new Errors(org.apache.kafka.common.protocol.Errors.UNKNOWN_TOPIC_ID);
    public static final Errors CLUSTER_LINK_NOT_FOUND = new Errors((short) 1000, "CLUSTER_LINK_NOT_FOUND");

    private final short code;
    private final String name;

    private Errors(org.apache.kafka.common.protocol.Errors error) {
        this(error.code(), error.name());
    }

    private Errors(short code, String name) {
        this.code = code;
        this.name = name;
    }

    public short code() {
        return code;
    }

    /** The error of the exception, as Kafka maps it, or the cluster link's own. */
    public static Errors forException(Throwable t) {
        if (t instanceof ClusterLinkNotFoundException) {
            return CLUSTER_LINK_NOT_FOUND;
        }
        return new Errors(org.apache.kafka.common.protocol.Errors.forException(t));
    }

    @Override
    public String toString() {
        return name;
    }
}

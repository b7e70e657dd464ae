/*
 * Pairs a controller error with a message, the form in which mirror topic requests are answered.
 */
package org.apache.kafka.controller;

/**
 * An error, with its message, that the controller answers a mirror topic request with.
 */
public class ApiError {
    public static final ApiError NONE = new ApiError(Errors.NONE, null);

    private final Errors error;
    private final String message;

    public ApiError(Errors error, String message) {
        this.error = error;
        this.message = message;
    }

    /**
     * A ClusterLinkNotFoundException maps to CLUSTER_LINK_NOT_FOUND, any other throwable through
     * Kafka's protocol errors; the message is the throwable's own.
     */
    public static ApiError fromThrowable(Throwable t) {
        return new ApiError(Errors.forException(t), t.getMessage());
    }

    public Errors error() {
        return error;
    }

    public String message() {
        return message;
    }

    @Override
    public String toString() {
        return "ApiError(error=" + error + ", message=" + message + ")";
    }
}

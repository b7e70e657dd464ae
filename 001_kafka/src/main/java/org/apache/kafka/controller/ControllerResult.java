package org.apache.kafka.controller;

import java.util.List;

import org.apache.kafka.server.common.ApiMessageAndVersion;

/**
 * What the controller makes of a request: the records to append to the metadata log, and the
 * response to send once they are committed.
 */
public class ControllerResult<T> {
    private final List<ApiMessageAndVersion> records;
    private final T response;

    private ControllerResult(List<ApiMessageAndVersion> records, T response) {
        this.records = records;
        this.response = response;
    }

    public static <T> ControllerResult<T> of(List<ApiMessageAndVersion> records, T response) {
        return new ControllerResult<>(records, response);
    }

    public List<ApiMessageAndVersion> records() {
        return records;
    }

    public T response() {
        return response;
    }
}

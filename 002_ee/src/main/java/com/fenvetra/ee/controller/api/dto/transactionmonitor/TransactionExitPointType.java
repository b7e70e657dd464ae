package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * The kinds of backend an exit call reaches.
 */
public enum TransactionExitPointType {
    HTTP,
    JDBC,
    ADODOTNET,
    DB,
    JMS,
    MQ,
    RABBITMQ,
    WEBSPHERE_MQ,
    CUSTOM_ASYNC,
    CUSTOM,
    RMI
}

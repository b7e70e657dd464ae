package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo;

/**
 * How a class is matched by name.
 */
public enum POJOMatchType {
    MATCHES_CLASS,
    EXTENDS_CLASS,
    IMPLEMENTS_INTERFACE
}

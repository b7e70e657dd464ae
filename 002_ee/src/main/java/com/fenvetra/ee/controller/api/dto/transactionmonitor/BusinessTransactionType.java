package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * The kind of entry point a business transaction begins at.
 */
public enum BusinessTransactionType {
    EJB
}

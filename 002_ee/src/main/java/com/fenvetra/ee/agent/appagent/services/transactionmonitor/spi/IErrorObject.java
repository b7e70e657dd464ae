package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi;

/**
 * An error that a transaction or one of its exit calls ran into.
 */
public interface IErrorObject {

    String getErrorMessage();

    /** The error as a transaction's error description shows it, a line. */
    default String getEventSummary() {
        return getErrorMessage() + "\n";
    }

    /** Whether the error makes its transaction an error transaction. */
    default boolean isTransactionError() {
        return true;
    }

    /** The error's id; above 0 for an error the agent knows. */
    default int getId() {
        return 1;
    }
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

/**
 * The business transaction requests of the agent's threads.
 */
public interface IBTContext {

    /** The request in progress on the current thread; null when there is none. */
    ICurrentTransactionContext getCurrentTransaction();

    /** This thread's instance of the payload class, reset for reuse. */
    <T> T getCachedPayloadInstance(Class<T> payloadClass);
}

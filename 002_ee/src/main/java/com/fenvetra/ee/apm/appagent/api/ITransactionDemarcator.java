package com.fenvetra.ee.apm.appagent.api;

/**
 * Begins and ends business transactions on the current thread, for an application or an
 * interceptor that knows where a transaction starts and stops.
 */
public interface ITransactionDemarcator {

    /**
     * Begins a business transaction of that name on this thread.
     *
     * @param uniqueIdentifier the request's id; a new one is made when null
     */
    void beginOriginatingTransactionAndAddCurrentThread(String transactionName, String uniqueIdentifier);

    /**
     * Continues the transaction that the correlation header names, or begins one of that name
     * when the header is null or cannot be read.
     */
    void beginOrContinueTransactionAndAddCurrentThread(String transactionName, String uniqueIdentifier,
            String correlationHeader, String entryPointType);

    void endOriginatingTransactionAndRemoveCurrentThread();

    void endContinuingTransactionAndRemoveCurrentThread();
}

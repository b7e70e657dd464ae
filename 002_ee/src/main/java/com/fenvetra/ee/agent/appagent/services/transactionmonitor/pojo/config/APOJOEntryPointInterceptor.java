/*
 * Fills the two hooks the base entry-point interceptor asks for. The transaction name comes from
 * whatever acceptor a subclass supplies, and the entry-point type is the fixed string POJO.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.pojo.config;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATransactionEntryPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionAcceptor;

/**
 * The entry point of plain Java method calls: the transaction acceptor decides whether the call
 * begins a transaction, and its name.
 */
public abstract class APOJOEntryPointInterceptor extends ATransactionEntryPointInterceptor {

    public static final String ENTRY_POINT_TYPE = "POJO";

    protected APOJOEntryPointInterceptor(ATEPConstructorArgs args) {
        super(args);
    }

    /**
     * Looked up on each naming call rather than cached here.
     */
    protected abstract ITransactionAcceptor getTransactionAcceptor();

    @Override
    protected String getTransactionName(IMatchPointPayload payload) {
        // The acceptor's answer, which may be null, is returned unchanged.
        return getTransactionAcceptor().acceptTransaction(payload);
    }

    @Override
    protected String getEntryPointType() {
        return ENTRY_POINT_TYPE;
    }
}

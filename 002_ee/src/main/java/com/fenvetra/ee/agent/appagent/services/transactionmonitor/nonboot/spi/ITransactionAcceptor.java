package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointPayload;

/**
 * Decides whether an entry point's call begins a business transaction, and names it.
 */
public interface ITransactionAcceptor {

    /** The name of the transaction the payload begins; null when it begins none. */
    String acceptTransaction(IMatchPointPayload payload);
}

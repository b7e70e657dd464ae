package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;

/**
 * The request each thread serves, one at a time.
 */
public class BTContext implements IBTContext {

    private final ThreadLocal<ICurrentTransactionContext> current = new ThreadLocal<ICurrentTransactionContext>();

    public ICurrentTransactionContext getCurrentTransaction() {
        return current.get();
    }

    void setCurrentTransaction(ICurrentTransactionContext transactionContext) {
        if (transactionContext == null) {
            current.remove();
        } else {
            current.set(transactionContext);
        }
    }
}

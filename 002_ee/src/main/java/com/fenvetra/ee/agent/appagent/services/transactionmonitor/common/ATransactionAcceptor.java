package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionAcceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.BusinessTransactionType;

/**
 * Accepts the calls its entry point's rule matcher matches as transactions, named by the matcher,
 * and sets up the correlation of the caller's transaction for them when the call carries one.
 */
public abstract class ATransactionAcceptor implements ITransactionAcceptor {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.ATransactionAcceptor");

    protected final ITransactionMonitor transactionMonitor;

    protected ATransactionAcceptor(ITransactionMonitor transactionMonitor) {
        this.transactionMonitor = transactionMonitor;
    }

    protected abstract BusinessTransactionType getBusinessTransactionType();

    /** The entry point type of the transactions accepted. */
    protected abstract String getTransactionEntryPointType();

    protected abstract IMatchPointRuleMatcher getEntryPointRuleMatcher();

    /** Sets up the caller's correlation when the call carries it; whether it does. */
    protected abstract boolean checkForContinuingTransaction(IMatchPointPayload payload, IBTContext btContext, OtelParams otelParams);

    public String acceptTransaction(IMatchPointPayload payload) {
        String transactionName = getEntryPointRuleMatcher().match(payload);
        if (transactionName == null) {
            return null;
        }
        boolean continuing = checkForContinuingTransaction(payload, transactionMonitor.getBTContext(), null);
        logger.debugParams("Accepted {} transaction {}, continuing {}", getBusinessTransactionType(), transactionName, continuing);
        return transactionName;
    }

    /** Sets up the correlation header for the transaction the call begins; whether it was taken. */
    protected boolean processContinuingTransaction(String correlationHeader, OtelParams otelParams) {
        return transactionMonitor.setUpCorrelation(correlationHeader);
    }

    /** The correlation header the call's OpenTelemetry context carries; null when none. */
    protected String getCorrelationHeaderFromOtelParams(OtelParams otelParams) {
        return otelParams == null ? null : otelParams.getCorrelationHeader();
    }
}

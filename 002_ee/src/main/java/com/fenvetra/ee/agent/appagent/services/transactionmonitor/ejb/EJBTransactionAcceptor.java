/*
 * Accepts EJB business transactions on top of ATransactionAcceptor, reporting type EJB and entry
 * point type "EJB" and matching rules through a shared EJBRuntimeMatcher. To decide whether an
 * incoming call continues an upstream transaction, checkForContinuingTransaction first takes the
 * correlation header from the thread's RMICorelationHolder. Only if that header is absent does it
 * derive one from the OpenTelemetry parameters. Whichever header it finds goes to
 * processContinuingTransaction.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATransactionAcceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointRuleMatcher;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.OtelParams;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.rmi.RMICorelationHolder;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.BusinessTransactionType;

public class EJBTransactionAcceptor extends ATransactionAcceptor {

    public EJBTransactionAcceptor(ITransactionMonitor transactionMonitor)
    {
        super(transactionMonitor);

    }

    static IADLogger logger 				= ADLoggerFactory.getLogger("com.fenvetra.EJBTransactionAcceptor");
    /**
     * Static, so one matcher instance is shared by every acceptor.
     */
    private static IMatchPointRuleMatcher ejbRuleMatcher = new EJBRuntimeMatcher();

    @Override
    protected BusinessTransactionType getBusinessTransactionType() {
        return BusinessTransactionType.EJB;
    }

    @Override
    protected String getTransactionEntryPointType() {
        return "EJB";
    }

    @Override
    protected IMatchPointRuleMatcher getEntryPointRuleMatcher() {
        return ejbRuleMatcher;
    }

    @Override
	protected boolean checkForContinuingTransaction(IMatchPointPayload payload,
			IBTContext btContext, OtelParams otelParams) {
        if (logger.isTraceEnabled()) {
            logger.trace("checking for continuing ejb transaction");
        }
        String transactionHeader = null;
        RMICorelationHolder correlationholder= RMICorelationHolder.getRMICorelationHolder();
        transactionHeader = correlationholder.getHeader();
        // The RMI header takes precedence: when it is present, the OpenTelemetry parameters are
        // never consulted.
        if(transactionHeader != null){
            if (logger.isDebugEnabled()) {
                logger.debug("EJB header read ["+transactionHeader+"]");
            }
            // The result of processContinuingTransaction is returned as is, with null passed as
            // its second argument.
            return processContinuingTransaction(transactionHeader, null);
		}

        transactionHeader = getCorrelationHeaderFromOtelParams(otelParams);
        if(transactionHeader != null)
			return processContinuingTransaction(transactionHeader, null);

        if(logger.isDebugEnabled())
			logger.debug("No EJB correlation header found ");
        // False means neither the RMI holder nor the OpenTelemetry parameters yielded a header.
        return false;
    }
}

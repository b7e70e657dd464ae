/*
 * Adapts the POJO entry point interceptor to EJB calls. The base class drives each call and asks
 * this class for the EJB transaction acceptor and for its entry point type; this class only adds a
 * debug log when a call carries a correlation header. Subclasses supply the header check.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionAcceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.pojo.config.APOJOEntryPointInterceptor;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.opentelemetry.sdk.AgentOtelSdk;

/**
 * The entry point of EJB business method calls: the EJB transaction acceptor matches the call and
 * names its transaction, continuing the caller's when the call carries its correlation header.
 */
public abstract class AEJBInterceptor extends APOJOEntryPointInterceptor {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.ejb.AEJBInterceptor");

    private final EJBTransactionAcceptor transactionAcceptor;

    protected AEJBInterceptor() {
        // The monitor is cast to TransactionMonitor, so a monitor of any other type fails here
        // with ClassCastException.
        super(new ATEPConstructorArgs((TransactionMonitor) TransactionMonitoringService.getTransactionMonitor(),
                AgentOtelSdk.getInstance()));
        // This must follow super(...), so the inherited transactionMonitor field is read only
        // after the base constructor has run.
        transactionAcceptor = new EJBTransactionAcceptor(transactionMonitor);
    }

    /** Whether the call carries the correlation header of the caller's transaction. */
    protected abstract boolean isCorrelationHeaderFound(Object invokedObject, String className, String methodName, Object[] paramValues);

    @Override
    public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId) {
        // The debug check comes first, so the subclass header check runs only when debug logging
        // is on; its result affects nothing but the log.
        if (logger.isDebugEnabled() && isCorrelationHeaderFound(invokedObject, className, methodName, paramValues)) {
            logger.debug("EJB call " + className + "." + methodName + " carries a correlation header");
        }
        return super.onMethodBeginTracked(invokedObject, className, methodName, paramValues, transformationId);
    }

    @Override
    protected ITransactionAcceptor getTransactionAcceptor() {
        return transactionAcceptor;
    }

    @Override
    protected String getEntryPointType() {
        return transactionAcceptor.getTransactionEntryPointType();
    }
}

/*
 * Wraps a trigger's message processing so that the headers in the message are ready before any
 * transaction begins. Begin reads the traceparent, tracestate and correlation header from the
 * message's "_env" node and sets them up on the transaction monitor. It returns a non-null state
 * only when something was set up. At method end that state is the signal to reset both correlation
 * and trace context, so nothing set up for this message outlives it.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ITransactionMonitor;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import javax.inject.Inject;

/**
 * Inbound side of the broker: while a trigger processes a message, the correlation and trace
 * headers under the message document's "_env" node are set up for the transaction that the
 * triggered service begins; what no transaction took is cleared when processing ends.
 */
public class BrokerEntry extends AMethodInterceptor
{
	private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.webmethods.BrokerEntry");
	private static final int ID = FastInterceptorClassRegistry.Id.BrokerEntry.ordinal();
	private final ITransactionMonitor txMonitor;

	@Inject
	public BrokerEntry(ATEPConstructorArgs args)
	{
		this.txMonitor = args.getTransactionMonitor();
	}

	@Override
	public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId)
	{
		Object message = paramValues[0];
		// A transaction already running on the thread keeps its own context, so the message's
		// headers are ignored; a null message has nothing to read.
		if(message == null || txMonitor.getCurrentTransaction() != null)
		{
			return null;
		}
		String traceparent = DispatcherMessageUtils.getEnvData(logger, message, DispatcherMessageUtils.TRACEPARENT_HEADER);
		if(traceparent != null)
		{
			// Tracestate is read only when a traceparent exists, and it may itself be null.
			txMonitor.setUpTraceContext(traceparent, DispatcherMessageUtils.getEnvData(logger, message, DispatcherMessageUtils.TRACESTATE_HEADER));
		}
		String correlationHeader = DispatcherMessageUtils.getEnvData(logger, message, DispatcherMessageUtils.CORRELATION_HEADER);
		logger.debugParams("Picked up correlation header {}", correlationHeader);
		// A missing correlation header is still passed as null; the boolean result, together with
		// the traceparent, decides whether end must clear anything.
		boolean ownsCorrelation = txMonitor.setUpCorrelation(correlationHeader);
		// For example, no correlation taken and no traceparent gives null, so end does nothing;
		// either one alone gives TRUE.
		return ownsCorrelation || traceparent != null ? Boolean.TRUE : null;
	}

	@Override
	public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName, Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId)
	{
		if(state != null)
		{
			// Passing nulls resets what begin set up and the transaction did not take.
			txMonitor.setUpCorrelation(null);
			txMonitor.setUpTraceContext(null, null);
		}
	}

	@Override
	public int getInterceptorId()
	{
		return ID;
	}

	@Override
	public String getName()
	{
		return "com.fenvetra.BrokerEntry";
	}
}

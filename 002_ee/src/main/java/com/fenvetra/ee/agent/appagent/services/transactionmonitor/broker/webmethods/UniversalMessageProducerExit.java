/*
 * Instruments a producer's send inside a business transaction. At method begin the base
 * interceptor builds a BrokerExitCall from the arguments, identifies its backend through
 * BrokerBackendResolver, and writes headers into the outgoing document's "_env" node. These are
 * the correlation header, when the broker setting allows it, and the traceparent and tracestate of
 * a new child trace context. Subclasses change only which arguments supply the destination, the
 * broker and the document. Its exit calls are reported as CUSTOM exit points.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFTEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFastTransactionExitPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.IFastBackendResolver;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.TransactionCorrelatorInstance;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IRequestDataStore;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

import javax.inject.Inject;

/**
 * Exit interceptor for a document sent by the messaging producer: the connection alias in the
 * first argument names the broker, the second argument the destination, and the document in the
 * fifth argument carries the correlation and trace headers under its "_env" node.
 */
public class UniversalMessageProducerExit extends AFastTransactionExitPointInterceptor
{
	protected static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.webmethods.UniversalMessageProducerExit");
	private static final int ID = FastInterceptorClassRegistry.Id.UniversalMessageProducerExit.ordinal();
	/**
	 * One correlator per interceptor instance builds the correlation header from the current
	 * transaction context.
	 */
	private final TransactionCorrelatorInstance txCorrelator = new TransactionCorrelatorInstance();
	/**
	 * The shared settings object is asked on every propagation, so a changed setting applies to
	 * the next send.
	 */
	private final BrokerConfig brokerConfig = BrokerConfig.getInstance();
	private final BrokerExitUtils brokerExitUtils;

	@Inject
	public UniversalMessageProducerExit(AFTEPConstructorArgs constructorArgs, BrokerExitUtils brokerExitUtils)
	{
		super(constructorArgs);
		this.brokerExitUtils = brokerExitUtils;
	}

	protected CurrentExitCall createCurrentExitCall(IBTContext btContext, AFastTransactionExitPointInterceptor interceptor, Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId)
	{
		Object alias = paramValues[0];
		// The second argument is cast to String, so a non-String destination throws; host and name
		// come from the alias's realm URL and alias name, or null when they cannot be read.
		return new BrokerExitCall(this, (String) paramValues[1], read(alias, "getRealmUrl"), read(alias, "getAliasName"));
	}

	/** The document the headers go to. */
	protected Object getDocument(Object[] paramValues)
	{
		return paramValues[4];
	}

	protected String read(Object target, String getterName)
	{
		try
		{
			// String.valueOf turns a null getter result into the text "null", while a null target
			// returns a real null.
			return target == null ? null : String.valueOf(ReflectionUtility.invokeSimpleGetter(target, getterName));
		}
		catch (ReflectionException e)
		{
			if(!e.isCached())
			{
				logger.debug("Failed to read " + getterName, e);
			}
			return null;
		}
	}

	protected IFastBackendResolver getBackendResolver(Object invokedObject, String className, String methodName, Object[] paramValues, Throwable thrownException, Object returnValue, IRequestDataStore context, CurrentExitCall exitCall)
	{
		// A new resolver is made for each call; it keeps no state between calls.
		return new BrokerBackendResolver();
	}

	protected boolean isTransactionCorrelationOnMethodBegin(int transformationId)
	{
		// The headers must be in the document before it is sent, so propagation happens at begin;
		// the base class then skips it at end, because the end check is the negation of this one.
		return true;
	}

	@Override
	protected void propagateTransactionContext(Object invokedObject, String className, String methodName, Object[] paramValues, Throwable thrownException, Object returnValue, ICurrentTransactionContext ctc, int transformationId)
	{
		if(brokerConfig.isBrokerCorrelationEnabled())
		{
			// Only the correlation header honours the broker setting: with the setting at "false",
			// the trace headers below are still written.
			brokerExitUtils.addEnvProperty(logger, getDocument(paramValues), DispatcherMessageUtils.CORRELATION_HEADER, txCorrelator.getCorrelationHeader(ctc, true));
		}
	}

	@Override
	protected void propagateTraceContext(Object invokedObject, Object[] paramValues, Throwable thrownException, Object returnValue, TraceContext traceContext)
	{
		// The trace context here is a new child of the transaction's, made by the base class for
		// this call; the document is looked up again for each header.
		brokerExitUtils.addEnvProperty(logger, getDocument(paramValues), DispatcherMessageUtils.TRACEPARENT_HEADER, traceContext.getTraceparent());
		brokerExitUtils.addEnvProperty(logger, getDocument(paramValues), DispatcherMessageUtils.TRACESTATE_HEADER, traceContext.getTracestate());
	}

	protected TransactionExitPointType getExitPointType()
	{
		return TransactionExitPointType.CUSTOM;
	}

	public int getInterceptorId()
	{
		return ID;
	}

	public String getName()
	{
		return "com.fenvetra.UniversalMessageProducerExit";
	}
}

/*
 * Intercepts a webMethods broker publish call as a custom exit point and carries transaction and
 * trace context onto the outgoing message. Each step reads the message the same way, through
 * getMessageFromParamValues: it is the first element of the array passed as the first argument.
 * createCurrentExitCall wraps that message and the invoked transport object in a BrokerExitCall,
 * which the snapshot detail later reads. When broker correlation is enabled in BrokerConfig, a
 * correlation header is written into the message. Any W3C traceparent and tracestate values are
 * written as headers too.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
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
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

public class BrokerExit extends AFastTransactionExitPointInterceptor
{	
	private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.webmethods.BrokerExit");
	private static final String NAME = "com.fenvetra.BrokerExit";
	private static final String DESC = "exit.BrokerExit";
	/**
	 * This is the ordinal of this interceptor's entry in the fast-interceptor registry, and
	 * getInterceptorId returns it.
	 */
	private static final int ID = FastInterceptorClassRegistry.Id.WebMethodsBrokerExit.ordinal();
    /**
     * Each interceptor instance has one correlator and the shared config, both set in the
     * constructor.
     */
    private final TransactionCorrelatorInstance txCorrelator;
    private final BrokerConfig brokerConfig;

	public BrokerExit()
	{
        txCorrelator = new TransactionCorrelatorInstance();
        brokerConfig = BrokerConfig.getInstance();
	}
	
	/**
	 * The invoked object is the transport itself, so it is stored as the call's broker transport.
	 * The message may be null.
	 */
	protected CurrentExitCall createCurrentExitCall(IBTContext btContext, AFastTransactionExitPointInterceptor aFastTransactionExitPointInterceptor, Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId)
	{
		Object message = getMessageFromParamValues(paramValues);
		return new BrokerExitCall(this, message, invokedObject);
	}

	public int getInterceptorId()
	{
		return ID;
	}

	public String getName()
	{
		return NAME;
	}

	public String getDescription()
	{
		return DESC;
	}

	protected boolean isMetricsReporter()
	{
		return true;
	}

	/**
	 * The backend is resolved when the method begins, using a fresh BrokerBackendResolver from
	 * getBackendResolver.
	 */
	protected boolean isHostResolverOnMethodBegin(CurrentExitCall currentExitCall)
	{
		return true;
	}

	protected IFastBackendResolver getBackendResolver(Object invokedObject, String className, String methodName, Object[] paramValues, Throwable thrownException, Object returnValue, IRequestDataStore context, CurrentExitCall exitCall)
	{
		return new BrokerBackendResolver();
	}

	/**
	 * Correlation runs at method begin only; isTransactionCorrelationOnMethodEnd returns false for
	 * every transformation id.
	 */
	protected boolean isTransactionCorrelationOnMethodBegin(int transformationId)
	{
		return true;
	}

	protected boolean isTransactionCorrelationOnMethodEnd(int transformationId)
	{
		return false;
	}

	protected boolean isResponseTimeAndErrorReporter()
	{
		return true;
	}
	
	/**
	 * Expects paramValues to hold at least one value, and that value must be null or an Object
	 * array; other shapes throw. Only messages[0] is used, so for publish(DispatcherMessage[])
	 * with three messages only the first one gets headers. A null array, an empty array and a null
	 * first message each yield null.
	 */
	private Object getMessageFromParamValues(Object[] paramValues)
	{	
		Object messageArray = paramValues[0];
		if(messageArray == null)
		{
			if(logger.isDebugEnabled())
			{
				logger.debug("Message array is null");
			}
			return null;
		}
		Object[] messages = (Object[]) messageArray;
		if(messages.length == 0)
		{
			if(logger.isDebugEnabled())
			{
				logger.debug("Message array is empty");
			}
			return null;
		}
		Object message = messages[0];
		if(message == null)
		{
			if(logger.isDebugEnabled())
			{
				logger.debug("0th message is null");
			}
			return null;
		}
		return message;
	}	
	
	protected TransactionExitPointType getExitPointType()
	{
		return TransactionExitPointType.CUSTOM;
	}

    @Override
    protected void propagateTransactionContext(final Object invokedObject, final String className, final String methodName, final Object[] paramValues, final Throwable thrownException,
            final Object returnValue, final ICurrentTransactionContext ctc, final int transformationId)
    {
        if (!this.brokerConfig.isBrokerCorrelationEnabled())
        {
            return;
        }

        // Passing true asks the correlator not to resolve the backend while it builds the header.
        boolean doNotResolveBackend = true;
        final String correlationHeader = this.txCorrelator.getCorrelationHeader(ctc, doNotResolveBackend);
        final Object message = getMessageFromParamValues(paramValues);
        DispatcherMessageUtils.addCorrelationHeader(logger, message, correlationHeader);
    }

    @Override
    protected void propagateTraceContext(final Object invokedObject, final Object[] paramValues, final Throwable thrownException, final Object returnValue, final TraceContext traceContext)
    {
        // With no message there is nowhere to write the headers.
        final Object message = getMessageFromParamValues(paramValues);
        if (message == null)
        {
            return;
        }

        // Tracestate is written only after a traceparent. A null traceparent returns before
        // tracestate is even read.
        final String traceparentHeader = traceContext.getTraceparent();
        if (traceparentHeader == null)
        {
            return;
        }
        else
        {
            DispatcherMessageUtils.addTraceparentHeader(logger, message, traceparentHeader);
        }

        final String tracestateHeader = traceContext.getTracestate();
        if (tracestateHeader == null)
        {
            return;
        }
        else
        {
            DispatcherMessageUtils.addTracestateHeader(logger, message, tracestateHeader);
        }
    }

    protected void addBackendCallDetailsForSnapshot(final CurrentExitCall currentExitCall, final Object invokedObject, final String className, final String methodName, final Object[] paramValues,
            final Throwable thrownException, final Object returnValue, final SnapshotExitCall exitCallDetail)
    {
        // Other exit call types leave the snapshot detail unset.
        if (currentExitCall instanceof BrokerExitCall)
        {
            final BrokerExitCall brokerExitInfo = (BrokerExitCall) currentExitCall;
            exitCallDetail.setDetailString(brokerExitInfo.getWmBrokerSnapshotDetailString());
        }
    }

}

/*
 * Reuses the producer exit's whole flow (backend resolution, correlation and trace headers at
 * method begin) for the dispatcher's publish call. It overrides only how the exit call is built
 * and which argument holds the document.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFTEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFastTransactionExitPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;

import javax.inject.Inject;

/**
 * Exit interceptor for a document the dispatcher publishes: the document type in the first
 * argument is the destination, the dispatcher's transport names the broker, and the document in
 * the third argument carries the headers.
 */
public class DefaultDispatcherInterceptor extends UniversalMessageProducerExit
{
	private static final int ID = FastInterceptorClassRegistry.Id.DefaultDispatcherInterceptor.ordinal();

	@Inject
	public DefaultDispatcherInterceptor(AFTEPConstructorArgs constructorArgs, BrokerExitUtils brokerExitUtils)
	{
		super(constructorArgs, brokerExitUtils);
	}

	@Override
	protected CurrentExitCall createCurrentExitCall(IBTContext btContext, AFastTransactionExitPointInterceptor interceptor, Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId)
	{
		// Stays null when the getter fails; the BrokerTransport readers then return a null host
		// and name instead of failing the exit call.
		Object transport = null;
		try
		{
			transport = ReflectionUtility.invokeSimpleGetter(invokedObject, "getTransport");
		}
		catch (ReflectionException e)
		{
			// An exception flagged as cached is not logged again.
			if(!e.isCached())
			{
				logger.debug("Failed to read the dispatcher's transport", e);
			}
		}
		// The destination is the first argument's toString, read through the inherited reader: a
		// null first argument gives a null destination, and a failed read gives null.
		return new BrokerExitCall(this, read(paramValues[0], "toString"), BrokerTransport.getBrokerHost(logger, transport), BrokerTransport.getBrokerName(logger, transport));
	}

	@Override
	protected Object getDocument(Object[] paramValues)
	{
		// The inherited propagation methods write the headers into the third argument through this
		// override.
		return paramValues[2];
	}

	@Override
	public int getInterceptorId()
	{
		return ID;
	}

	@Override
	public String getName()
	{
		return "com.fenvetra.DefaultDispatcherInterceptor";
	}
}

package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;

/**
 * Reads the broker a server's broker transport publishes to.
 */
final class BrokerTransport
{
	private BrokerTransport()
	{
	}

	/** The broker's host; null when there is no transport or it cannot be read. */
	static String getBrokerHost(IADLogger logger, Object brokerTransport)
	{
		return read(logger, brokerTransport, "getBrokerHost");
	}

	/** The broker's name; null when there is no transport or it cannot be read. */
	static String getBrokerName(IADLogger logger, Object brokerTransport)
	{
		return read(logger, brokerTransport, "getBrokerName");
	}

	private static String read(IADLogger logger, Object brokerTransport, String getterName)
	{
		if(brokerTransport == null)
		{
			return null;
		}
		try
		{
			return (String) ReflectionUtility.invokeSimpleGetter(brokerTransport, getterName);
		}
		catch (ReflectionException e)
		{
			if(!e.isCached())
			{
				logger.debug("Failed to read " + getterName + " of the broker transport", e);
			}
			return null;
		}
	}
}

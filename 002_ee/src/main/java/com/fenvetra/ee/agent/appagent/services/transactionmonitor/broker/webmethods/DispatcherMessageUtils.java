package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;

/**
 * Reads and writes the headers a broker message's document carries under its "_env" node.
 */
final class DispatcherMessageUtils
{
	static final String CORRELATION_HEADER = "singularityheader";
	static final String TRACEPARENT_HEADER = "traceparent";
	static final String TRACESTATE_HEADER = "tracestate";

	private static final BrokerExitUtils brokerExitUtils = new BrokerExitUtils();

	private DispatcherMessageUtils()
	{
	}

	/** The destination the message is published to; null when there is no message or it cannot be read. */
	static String getDestinationId(IADLogger logger, Object message)
	{
		if(message == null)
		{
			return null;
		}
		try
		{
			return (String) ReflectionUtility.invokeSimpleGetter(message, "getDestinationId");
		}
		catch (ReflectionException e)
		{
			if(!e.isCached())
			{
				logger.debug("Failed to read the destination of the message", e);
			}
			return null;
		}
	}

	static void addCorrelationHeader(IADLogger logger, Object message, String correlationHeader)
	{
		addHeader(logger, message, CORRELATION_HEADER, correlationHeader);
	}

	static void addTraceparentHeader(IADLogger logger, Object message, String traceparentHeader)
	{
		addHeader(logger, message, TRACEPARENT_HEADER, traceparentHeader);
	}

	static void addTracestateHeader(IADLogger logger, Object message, String tracestateHeader)
	{
		addHeader(logger, message, TRACESTATE_HEADER, tracestateHeader);
	}

	/** Adds the key and value to the document that the "_env" data node holds. */
	static void addDataToEnv(IADLogger logger, Object envDataNode, String key, String value) throws ReflectionException
	{
		Object env = ReflectionUtility.getField(envDataNode, "value");
		Object cursor = ReflectionUtility.invokeMethod(env, "getCursor");
		ReflectionUtility.invokeMethod(cursor, "insertAfter", new Class<?>[]{ String.class, Object.class }, new Object[]{ key, value });
	}

	/** The value under the key of the message document's "_env" node; null when it has none. */
	static String getEnvData(IADLogger logger, Object message, String key)
	{
		try
		{
			Object envDataNode = brokerExitUtils.getEnv(logger, ReflectionUtility.invokeSimpleGetter(message, "getData"));
			Object node = envDataNode == null ? null : ReflectionUtility.getField(ReflectionUtility.getField(envDataNode, "value"), "first", true);
			for(; node != null; node = ReflectionUtility.getField(node, "next"))
			{
				if(key.equals(ReflectionUtility.getField(node, "key")))
				{
					return String.valueOf(ReflectionUtility.getField(node, "value"));
				}
			}
		}
		catch (ReflectionException e)
		{
			if(!e.isCached())
			{
				logger.debug("Failed to read " + key + " from _env", e);
			}
		}
		return null;
	}

	private static void addHeader(IADLogger logger, Object message, String key, String value)
	{
		if(message == null)
		{
			logger.debug("No message to add " + key + " to");
			return;
		}
		try
		{
			brokerExitUtils.addEnvProperty(logger, ReflectionUtility.invokeSimpleGetter(message, "getData"), key, value);
		}
		catch (ReflectionException e)
		{
			if(!e.isCached())
			{
				logger.debug("Failed to read the document of the message", e);
			}
		}
	}
}

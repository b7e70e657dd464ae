/*
 * Adds a key-value pair to the _env entry of a webMethods IData message by reflection, creating
 * that entry when it is missing. The data nodes are walked through their first, key and next
 * fields, and a new entry is inserted through the message's cursor.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.agent.util.reflect.Types;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BrokerExitUtils
{
	@Inject
	public BrokerExitUtils()
	{
	}
	
	void addEnvProperty(IADLogger logger, Object message, String key, String value)
	{
		try
		{
			// A missing _env is inserted once and then looked up again. If it is still absent, the
			// property is dropped.
			Object env = getEnv(logger, message);
			if(env == null)
			{
				logger.debug("Failed to get _env property");
				env = addEnv(logger, message);
				if(env == null)
				{
					logger.debug("Failed to add _env property");
					return;
				}
			}
			DispatcherMessageUtils.addDataToEnv(logger, env, key, value);
		}
		catch (ClassNotFoundException e)
		{
			logger.debug("class not found when adding env property", e);
		}
		catch (ReflectionException e)
		{
			// Failures flagged as cached are not logged again.
			if(!e.isCached())
			{
				logger.debug("Failed to add property to _env", e);
			}
		}
	}

	/**
	 * Returns the data node whose key is _env, not the node's value. Returns null once the walk
	 * passes the last node.
	 */
	Object getEnv(IADLogger logger, Object message) throws ReflectionException
	{
		Object currentDataNode = ReflectionUtility.getField(message, "first", true);
		while(currentDataNode != null)
		{
			String key = (String)ReflectionUtility.getField(currentDataNode, "key");
			if(key != null && key.equals("_env"))
			{
				logger.debugParams("Found '_env' attribute! currentDataNode.getClass() = {}", new Object[]{ currentDataNode.getClass() });
				return currentDataNode;
			}
			currentDataNode = ReflectionUtility.getField(currentDataNode, "next");
		}
		return null;
	}
	
	Object addEnv(IADLogger logger, Object message) throws ReflectionException, ClassNotFoundException
	{
		Object dataCursor = ReflectionUtility.invokeMethod(message, "getCursor");
		if(dataCursor == null)
		{
			logger.debug("IDataCursor is null");
			return null;
		}
		
		Class<?>[] types = new Class<?>[]{ String.class, Object.class };
		// The factory class is loaded through the message's class loader. A ClassNotFoundException
		// from this step is caught in addEnvProperty.
		Object envObj = ReflectionUtility.invokeStaticMethod("com.wm.data.IDataFactory", message.getClass().getClassLoader(), "create", Types.EMPTY_CLASS_ARRAY, new Object[0]);
		Object[] values = new Object[]{ "_env", envObj };
		ReflectionUtility.invokeMethod(dataCursor, "insertAfter", types, values);
		
		// The result of insertAfter is not used, so the node list is walked again to return the
		// new node.
		return getEnv(logger, message);
	}	
	
	String getDestIdSafe(Object destId)
	{
		// A non-null identifier that is not a String fails the cast.
		return destId == null ? "<unidentified-destination>" : (String)destId;
	}
}

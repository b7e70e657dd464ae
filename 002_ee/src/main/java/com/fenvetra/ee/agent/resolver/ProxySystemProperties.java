/*
 * Specializes the agent system properties for the proxy process, handing the parent one logger
 * created when the class loads.
 */
package com.fenvetra.ee.agent.resolver;

import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

/**
 * System properties for the agent proxy process.
 */
public class ProxySystemProperties extends AgentSystemProperties
{
	private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.proxy.ProxySystemProperties");

	public static final String IPC_SOCKET_DIR = "comm";

	public ProxySystemProperties()
	{
		super(logger);
	}
}

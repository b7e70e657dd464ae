package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import com.fenvetra.ee.agent.util.AgentSystemUtil;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

/**
 * The broker settings: whether published documents carry the correlation and trace headers under
 * their "_env" node (the setting fenvetra.webmethods.broker.correlation.enabled, or the variable
 * FENVETRA_WEBMETHODS_BROKER_CORRELATION_ENABLED; on unless "false"). Read on each publish, so a
 * change takes effect at once.
 */
public class BrokerConfig
{
	private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.webmethods.BrokerConfig");
	private static final BrokerConfig INSTANCE = new BrokerConfig();

	public static BrokerConfig getInstance()
	{
		return INSTANCE;
	}

	public boolean isBrokerCorrelationEnabled()
	{
		return !"false".equalsIgnoreCase(AgentSystemUtil.getProperty("fenvetra.webmethods.broker.correlation.enabled",
				"FENVETRA_WEBMETHODS_BROKER_CORRELATION_ENABLED", "broker correlation", logger));
	}
}

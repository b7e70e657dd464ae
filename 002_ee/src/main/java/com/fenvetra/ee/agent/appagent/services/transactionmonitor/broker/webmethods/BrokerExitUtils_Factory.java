/*
 * Enum singleton factory whose get method builds a new BrokerExitUtils on each call.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import dagger.internal.Factory;

public enum BrokerExitUtils_Factory implements Factory<BrokerExitUtils>
{
	INSTANCE;
	
	@Override
	public BrokerExitUtils get()
	{
	    return new BrokerExitUtils();
	}

	public static Factory<BrokerExitUtils> create()
	{
		return INSTANCE;
	}
}

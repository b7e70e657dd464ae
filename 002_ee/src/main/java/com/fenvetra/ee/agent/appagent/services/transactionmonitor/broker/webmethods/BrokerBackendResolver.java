/*
 * Turns a broker exit call into the ordered properties that identify its backend: the destination,
 * the broker host and the broker name that the call carries.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.CurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.IFastBackendResolver;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Identifies a broker backend by the destination published to and the broker's host and name.
 */
public class BrokerBackendResolver implements IFastBackendResolver
{
	public Map<String, String> resolveBackend(CurrentExitCall exitCall, Object invokedObject, IADLogger logger)
	{
		// The cast expects the BrokerExitCall that the broker exit interceptors create; any other
		// exit call type throws ClassCastException here.
		BrokerExitCall brokerExitCall = (BrokerExitCall) exitCall;
		// LinkedHashMap keeps insertion order, so the properties always come out as destination,
		// host, name; a null from a getter is stored as a null value.
		Map<String, String> properties = new LinkedHashMap<String, String>();
		properties.put("DESTINATION", brokerExitCall.getDestinationId(logger));
		properties.put("BROKER HOST", brokerExitCall.getBrokerHost(logger));
		properties.put("BROKER NAME", brokerExitCall.getBrokerName(logger));
		return properties;
	}
}

/*
 * Implements OtelPropagator for extraction only: get looks up each key in the OpenTelemetry header
 * map held by the current thread's RMICorelationHolder, ignoring the carrier argument. getCarrier
 * and keys return null and set does nothing, so keys cannot be enumerated or injected.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb;

import com.fenvetra.ee.opentelemetry.api.OtelPropagator;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.rmi.RMICorelationHolder;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.util.Map;

public class EJBRequestPropagator implements OtelPropagator {
	private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.OpenTelemetry.EJBRequestPropagator");

	@Override
	public Object getCarrier() {
		return null;
	}

	@Override
	public Iterable<String> keys(Object carrier) {
		return null;
	}

	@Override
	public String get(Object carrier, String key) {
		Map<String, String> carriers = RMICorelationHolder.getRMICorelationHolder().getOtelHeaders();

		// A missing map makes every lookup return null; this is logged only at debug level.
		if (carriers != null) {
			return carriers.get(key);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Got null header map from Thread local");
			}
		}
		return null;
	}

	@Override
	public void set(Object carrier, String key, String value) {

	}
}

/*
 * Adapts one Spring message to the OpenTelemetry propagator contract by delegating reads and
 * writes to SpringIntegrationHelper; get and set ignore their carrier argument and always act on
 * the message passed to the constructor.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spring.integration;

import com.fenvetra.ee.opentelemetry.api.OtelPropagator;

public class SpringIntegrationMessagePropagator implements OtelPropagator<Object>
{
    private final Object messageObject;

    public SpringIntegrationMessagePropagator(Object message)
    {
        messageObject = message;
    }

    @Override
    public Object getCarrier()
    {
        return messageObject;
    }

    /**
     * Returns null, so header keys cannot be enumerated.
     */
    @Override
    public Iterable<String> keys(Object carrier)
    {
        return null;
    }

    @Override
    public String get(Object carrier, String key)
    {
        return SpringIntegrationHelper.readHeaderFromMessage(messageObject, new Object[]{ key });
    }

    @Override
    public void set(Object carrier, String key, String value)
    {
        // The key also serves as the Kafka remove argument, so an existing native header with the
        // same key is replaced.
        SpringIntegrationHelper.setHeader(messageObject, key, value, new Object[]{ key });
    }
}

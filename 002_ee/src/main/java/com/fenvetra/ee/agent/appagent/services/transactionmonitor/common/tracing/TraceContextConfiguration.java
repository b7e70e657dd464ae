/*
 * Holds one switch for trace context propagation, registered with the config manager so that the
 * annotated setter receives changes to the node property.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing;

import com.fenvetra.ee.agent.appagent.kernel.config.acnp.NodeProperty;
import com.fenvetra.ee.agent.appagent.kernel.config.acnp.NodePropertyListener;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;

/**
 * Whether entries take up the W3C trace context (traceparent, tracestate) that requests carry.
 */
@NodePropertyListener(id = "TraceContextConfiguration")
public class TraceContextConfiguration {

    /**
     * Volatile so that threads reading the switch see a change without locking; it starts true, as
     * the property's default does.
     */
    private volatile boolean propagationEnabled = true;

    public TraceContextConfiguration(IConfigManager configManager) {
        configManager.registerConfigPropertyChangeListener(this);
    }

    @NodeProperty(key = "trace-context-propagation-enabled",
                defaultValue = "true",
                description = "Sets whether entries continue the W3C trace context of requests.")
    public void changePropagationEnabled(boolean enabled) {
        propagationEnabled = enabled;
    }

    public boolean isPropagationEnabled() {
        return propagationEnabled;
    }
}

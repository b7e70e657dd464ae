/*
 * Holds one switch, read through isResetEnabled, that starts as true and can be changed at runtime
 * through the node property named by the constant below, each change being logged.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity;

import com.fenvetra.ee.agent.appagent.kernel.config.acnp.NodeProperty;
import com.fenvetra.ee.agent.appagent.kernel.config.acnp.NodePropertyListener;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@NodePropertyListener(id = "ActivityInProcessConsumerConfiguration")
public class ActivityInProcessConsumerConfiguration {
    private final static IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.correlation.customactivity.ActivityInProcessConsumerConfiguration");

    private static final String RESET_IN_PROCESS_CORRELATION_WHEN_BT_UNREGISTERED = "reset-in-process-correlation-when-bt-unregistered";
    
    /**
     * Volatile so that a value written by the setter on a configuration thread is seen by other
     * threads calling isResetEnabled, without any locking.
     */
    private volatile boolean resetEnabled;
    
    @Inject
    public ActivityInProcessConsumerConfiguration(IConfigManager configManager) {
        // Set before registering, matching the annotation's default of true, so reads before any
        // property delivery see reset enabled and a setter call made during registration is not
        // overwritten afterwards.
        resetEnabled = true;
        configManager.registerConfigPropertyChangeListener(this);
    }

    public boolean isResetEnabled() {
        return resetEnabled;
    }

    @NodeProperty(key = RESET_IN_PROCESS_CORRELATION_WHEN_BT_UNREGISTERED,
			description = "Enable or disable resetting of in-process-correlation when BT is not registered",
			defaultValue = "true")
    public void setResetInProcessCorrelation(boolean enableResetInProcessCorrelation) {
        resetEnabled = enableResetInProcessCorrelation;
        logger.info(RESET_IN_PROCESS_CORRELATION_WHEN_BT_UNREGISTERED + " set to " + enableResetInProcessCorrelation);
    }

}

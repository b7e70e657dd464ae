package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common;

import com.fenvetra.ee.agent.appagent.kernel.config.acnp.NodeProperty;
import com.fenvetra.ee.agent.appagent.kernel.config.acnp.NodePropertyListener;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.util.bounded.collections.BoundedCollectionOverflowError;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the overflow-capture switch. It registers with the config manager so that node property
 * changes reach the setter.
 */
@NodePropertyListener(id = "BoundedOverflowErrorConfig")
@Singleton
public class BoundedOverflowErrorConfig {

    /**
	 * Controls whether capture of bounded collections overflow error is enabled.
     * Default value is set to {@link BoundedOverflowErrorConfig#BOUNDED_OVERFLOW_CAPTURE_DEFAULT_ENABLED_STATE}
	 */
	private static final String ENABLE_BOUNDED_OVERFLOW_ERROR_COLLECTION = "enable-boundedcollection-overflow-capture";
    /**
     * Capture is off unless the node property turns it on.
     */
    private static final boolean BOUNDED_OVERFLOW_CAPTURE_DEFAULT_ENABLED_STATE = false;

    /**
	 * A convenience cached value representing whether the capture of bounded collections overflow error is enabled.
	 *
	 */
	private static volatile boolean captureEnabled = false;
    private static final IADLogger logger = ADLoggerFactory.getLogger(BoundedCollectionOverflowError.class);

    @Inject
    public BoundedOverflowErrorConfig(IConfigManager configManager){
        // Registering in the constructor means changes are only seen once this singleton has been
        // created.
        configManager.registerConfigPropertyChangeListener(this);
    }

	/**
	 * <p>Returns whether configuration mentions that error capture is enabled.</p>
	 *
	 * @return True when capture is enabled
	 */
	public static boolean isCaptureEnabled() {
		return captureEnabled;
	}

	/**
	 * <p>Sets whether capture is enabled.</p>
	 *
	 * @param val true to enable capture
	 */
	@NodeProperty( key = ENABLE_BOUNDED_OVERFLOW_ERROR_COLLECTION, defaultValue = "" + BOUNDED_OVERFLOW_CAPTURE_DEFAULT_ENABLED_STATE, description = "enable/disable Bounded Overflow Error capture" )
	public static void setCaptureEnabled(boolean val) {
		// Logs and writes only on a real change, so repeated pushes of the same value stay quiet.
		if (captureEnabled != val) {
			logger.info("Setting " + ENABLE_BOUNDED_OVERFLOW_ERROR_COLLECTION + " to " + val);
			captureEnabled = val;
		}
	}
}

/*
 * Supplies the metrics publish queue length from a system property, with 2 as the default, and
 * replaces any value outside the range 1 to 5 with that default after logging a warning.
 */
package com.fenvetra.ee.agent.resolver;

import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.system.SystemUtilsTranslateable;

public class PublishQueueLengthSupplier {
	private final ILogger logger;
	@VisibleForTesting
	public static final int DEFAULT_PUBLISH_QUEUE_LENGTH = 2;

	@VisibleForTesting
	public static final int PUBLISH_QUEUE_LENGTH_UPPER_LIMIT = 5;

	@VisibleForTesting
	public static final int PUBLISH_QUEUE_LENGTH_LOWER_LIMIT = 1;

	public PublishQueueLengthSupplier(ILogger logger) {
		this.logger = logger;
	}



	/**
	 * Out-of-range values are reset to the default rather than clamped to the nearest limit: 0
	 * becomes 2 and 9 becomes 2, while 1 and 5 pass through unchanged.
	 */
	public Integer get() {
		int publishQueueLength = SystemUtilsTranslateable.getIntProperty("appdynamics.agent.metrics.publish.queue.size", DEFAULT_PUBLISH_QUEUE_LENGTH);

		if (publishQueueLength < PUBLISH_QUEUE_LENGTH_LOWER_LIMIT) {
			logger.warn("The configured value [" + publishQueueLength + "] for the property "
					+ "appdynamics.agent.metrics.publish.queue.size"
					+ " is lower than the minimum allowed value of [" + PUBLISH_QUEUE_LENGTH_LOWER_LIMIT + "]. "
					+ "The default value [" + DEFAULT_PUBLISH_QUEUE_LENGTH + "] will be used.");
			publishQueueLength = DEFAULT_PUBLISH_QUEUE_LENGTH;
		} else if (publishQueueLength > PUBLISH_QUEUE_LENGTH_UPPER_LIMIT) {
			logger.warn("The configured value [" + publishQueueLength + "] for the property "
					+ "appdynamics.agent.metrics.publish.queue.size"
					+ " is higher than the maximum allowed value of [" + PUBLISH_QUEUE_LENGTH_UPPER_LIMIT + "]. "
					+ "The default value [" + DEFAULT_PUBLISH_QUEUE_LENGTH + "] will be used.");
			publishQueueLength = DEFAULT_PUBLISH_QUEUE_LENGTH;
		}

		return publishQueueLength;
	}
}

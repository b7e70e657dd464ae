package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporter;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

/**
 * The agent's reporter of one named metric. The controller that would receive the values cannot
 * be reached, so each value is logged at debug level under the metric's name.
 */
public class MetricReporter implements IMetricReporter {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.MetricReporter");

    private final String metricName;

    public MetricReporter(String metricName) {
        this.metricName = metricName;
    }

    public void report(long value) {
        logger.debugParams("{} = {}", metricName, value);
    }
}

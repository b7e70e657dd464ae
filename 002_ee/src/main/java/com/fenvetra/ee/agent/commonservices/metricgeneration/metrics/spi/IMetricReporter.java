package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

/**
 * Takes the values of one metric as the agent measures them.
 */
public interface IMetricReporter {

    void report(long value);
}

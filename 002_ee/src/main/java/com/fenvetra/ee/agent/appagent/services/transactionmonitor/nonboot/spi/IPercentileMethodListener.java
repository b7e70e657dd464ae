/*
 * A callback with no arguments; implementors react to a change of percentile method.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

public interface IPercentileMethodListener {

    void onPercentileMethodChange();

}

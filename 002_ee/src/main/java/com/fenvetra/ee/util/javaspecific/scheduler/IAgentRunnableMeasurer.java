/*
 * Contract for timing an IAgentRunnable: it supplies start wall-clock and CPU times in
 * nanoseconds, then takes a completion callback that receives them along with the runnable.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;

public interface IAgentRunnableMeasurer {

	public boolean isMeasurementStarted(IAgentRunnable agentRunnable);
	public long getStartTimeInNanos();
	public long getStartCPUTimeInNanos();
	public void onAgentRunnableComplete( long startTimeInNanos, long startCPUTimeInNanos, IAgentRunnable agentRunnable );
	
}

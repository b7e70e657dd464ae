/*
 * Get and set access to a single IAgentRunnableMeasurer.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

public interface IAgentSchedulerMeasurerProvider {

	public void setAgentRunnableMeasurer(IAgentRunnableMeasurer agentRunnableMeasurer);
	public IAgentRunnableMeasurer getAgentRunnableMeasurer();
	
}

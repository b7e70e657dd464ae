package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

/**
 * The implementors of this interface remove and cleanup stall snapshots of this context from the
 * collections.
 */
public interface IStaleCtcObserver {

	/**
	 * Invoked once a context is considered stale, so any stall snapshots held for it can be
	 * dropped.
	 */
	public void onStaleContext(ICurrentTransactionContext staleCtc);

}

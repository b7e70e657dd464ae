/*
 * Unwraps the transaction context that an AsyncTransactionContext holds, and either ends its
 * current segment or passes it to the configuration channel for reporting. The two methods are
 * independent, and neither checks for a null context.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.async2;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;

/**
 * Ends and reports the transaction that began an asynchronous piece of work.
 */
public class AsyncTransactionUtil
{
	private final IConfigurationChannel configChannel;

	public AsyncTransactionUtil(final IConfigurationChannel configChannel)
	{
		this.configChannel = configChannel;
	}

	public void endOriginatingTransaction(final AsyncTransactionContext atc)
	{
		atc.getCtc().endSegment(null);
	}

	public void reportOriginatingTransaction(final AsyncTransactionContext atc)
	{
		configChannel.reportBusinessTransaction(atc.getCtc());
	}
}

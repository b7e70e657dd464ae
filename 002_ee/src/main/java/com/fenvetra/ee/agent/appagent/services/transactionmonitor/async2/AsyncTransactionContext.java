package com.fenvetra.ee.agent.appagent.services.transactionmonitor.async2;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;

/**
 * The transaction that an asynchronous piece of work continues on another thread.
 */
public class AsyncTransactionContext
{
	private final ICurrentTransactionContext ctc;

	public AsyncTransactionContext(final ICurrentTransactionContext ctc)
	{
		this.ctc = ctc;
	}

	public ICurrentTransactionContext getCtc()
	{
		return ctc;
	}
}

/*
 * Keeps async transaction contexts keyed by payload object in a bounded reference map, so work
 * that picks up a payload can find the context that started it. Callers add entries with
 * putIfAbsent and read or take them back with get or remove. Entries also leave the map in two
 * other ways. When the map discards a stale entry, the nested listener hands the value to
 * disposeContext. When a start-of-async transaction context goes stale, onStaleContext scans for
 * the entry holding it. In both cases disposal ends the originating transaction and then reports
 * it.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.async2;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AgentHeapOptimisedModeObserver;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.HeapOptimisationConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IStaleCtcObserver;
import com.fenvetra.ee.agent.util.bounded.collections.BoundedConcurrentReferenceHashMap;
import com.fenvetra.ee.agent.util.bounded.collections.BoundedConcurrentReferenceHashMapBuilder;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.collections.AdaptableConcurrentHashMap;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

import java.util.Iterator;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AsyncPayloadContextMap implements IStaleCtcObserver
{
	private static final IADLogger logger = ADLoggerFactory.getLogger(AsyncPayloadContextMap.class);
	private static final String ASYNC_PAYLOAD_CONTEXT_LIMIT = "async-payload-context-limit";

	private final BoundedConcurrentReferenceHashMap<Object, AsyncTransactionContext> asyncContextMap;
	private final AsyncTransactionUtil transactionUtil;

	@Inject
	public AsyncPayloadContextMap(final AsyncTransactionUtil transactionUtil, final HeapOptimisationConfiguration heapOptimisationConfiguration)
	{
		this.transactionUtil = transactionUtil;
		// The map is bounded at 10000 entries under a warn policy, and the bound can be tuned
		// through the async-payload-context-limit property. The listener holds this instance so
		// that stale values are disposed here.
		this.asyncContextMap = new BoundedConcurrentReferenceHashMapBuilder()
				.withServiceName("TransactionMonitoringService").withUpperLimit(10000).withPolicy(BoundsPolicy.WARN_IF_BOUND_EXCEEDED)
				.withPropertyName(ASYNC_PAYLOAD_CONTEXT_LIMIT).withStaleEntryListener(new ContextRemovedCallBackHandler(this)).build();

		// The heap-optimised mode observer gets the same map and the same 10000 bound, but with
		// the exception policy instead of the warn policy.
		heapOptimisationConfiguration
				.registerObserver(new AgentHeapOptimisedModeObserver<Object, AsyncTransactionContext>(this.asyncContextMap, 10000,
						BoundsPolicy.EXCEPTION_IF_BOUND_EXCEEDED, "AsyncPayloadContextMap.asyncPayloadContextMap"));
	}

	public AsyncTransactionContext get(final Object key)
	{
		return asyncContextMap.get(key);
	}

	/**
	 * The debug line runs before the store, so it logs this value even when the key is already
	 * taken and the value is not stored.
	 */
	public AsyncTransactionContext putIfAbsent(final Object key, final AsyncTransactionContext value)
	{
		logger.debugParams("Caching {} atc for {}", new Object[]{value, key});
		return this.asyncContextMap.putIfAbsent(key, value);
	}

	public AsyncTransactionContext remove(final Object key)
	{
		AsyncTransactionContext atc = asyncContextMap.remove(key);
		logger.debugParams("Removing {} atc for {}", new Object[]{atc, key});
		return atc;
	}

	@Override
	public void onStaleContext(final ICurrentTransactionContext context)
	{
		logger.debugParams("Stale context {}", new Object[]{context});
		// Contexts that are not start-of-async return at once and skip the scan over every key.
		if (!context.isStartOfAsync())
		{
			logger.debug("Context is not start-of-async, skipping map lookup");
			return;
		}
		// This is a linear scan with one lookup per key, so the cost of each stale-context call
		// grows with map size.
		final Iterator<Object> iterator = asyncContextMap.keySet().iterator();
		while (iterator.hasNext())
		{
			final Object key = iterator.next();
			final AsyncTransactionContext atc = this.asyncContextMap.get(key);
			// Identity comparison: only the exact same context instance matches. A key that another
			// thread removed since it was read has no value left.
			if (atc != null && atc.getCtc() == context)
			{
				// Removing through the iterator drops the entry before disposal. The break limits
				// each call to the first matching entry.
				iterator.remove();
				logger.debug("Found matching AsyncTransactionContext, cleaning up");
				this.disposeContext(atc);
				break;
			}
		}
	}

	public int size()
	{
		return this.asyncContextMap.size();
	}

	public boolean isEmpty()
	{
		return this.asyncContextMap.isEmpty();
	}

	/**
	 * Ending comes before reporting. Both the stale-context scan and the map's stale-entry
	 * listener call this method.
	 */
	void disposeContext(final AsyncTransactionContext atc)
	{
		this.transactionUtil.endOriginatingTransaction(atc);
		this.transactionUtil.reportOriginatingTransaction(atc);
	}

	private static class ContextRemovedCallBackHandler implements AdaptableConcurrentHashMap.StaleEntryListener<AsyncTransactionContext>
	{
		AsyncPayloadContextMap outerThis;

		ContextRemovedCallBackHandler(final AsyncPayloadContextMap outerThis)
		{
			this.outerThis = outerThis;
		}

		/**
		 * The map passes only the value of a discarded entry, not its key, so only the context is
		 * disposed.
		 */
		@Override
		public void removedValue(final AsyncTransactionContext atc)
		{
			logger.debugParams("Cleaning up atc {} for GC'ed keys", new Object[]{atc});
			this.outerThis.disposeContext(atc);
		}
	}
}

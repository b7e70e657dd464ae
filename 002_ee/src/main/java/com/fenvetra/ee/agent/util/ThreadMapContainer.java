package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.configuration.spi.IAgentSchedulerManager;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This Request Data Container extensively uses Context Objects that support Cleanup 
 * Since a number of category objects still do not have the ThreadLocal cleared (or do not implement Cleanable
 * As well as our requirement for ensuring a data CLEAN-UP SLA as quickly as possible
 * This scalable mapping object allows for efficient linear, on the fly, NULL data clean up
 */
public class ThreadMapContainer<T extends AnteMortemCleanable> implements IAgentRunnable
{
    // Resources for determining when to run the purging or associations
    private final IADLogger logger;
    /**
     * The container reschedules itself with this scheduler after each run instead of using a fixed
     * rate.
     */
    private final IAgentScheduledExecutorService scheduler;

    /*
       Latency/spin policy settings
       We start out by running the cleaner thread every second.
       If the cleaner thread finds that many transactions are
       concluding quickly, the spin rate can increase up to the
       minimum -- 100 milliseconds.  When nothing is purged, the
       latency grows by a factor of 1.125 up to the maximum, 15 seconds.
     */
    private static final int MINIMUM_PURGE_LATENCY = 100;
    private static final int MAXIMUM_PURGE_LATENCY = 15000;
    private static final float PURGE_LATENCY_INCREMENT_FACTOR = 1.125f;
    private static final int INITIAL_PURGE_LATENCY = 1000;

    // How often we will purge the context map
    private int purgeLatency;
    
    /**
     * Container that associates the Thread with the Context the thread is running in
     * This Mapping is used solely for the purpose of NULL cleanup
     * Should data become stale or not be cleaned up through the appropriate thread code, this Map can be swept
     * And the data associated with the Contexts cleared
     */
    private final Map<Thread, T> map;

    public ThreadMapContainer(IADLogger logger, IAgentSchedulerManager schedulerManager)
    {
        this.logger = logger;
        this.scheduler = schedulerManager.getAgentGlobalScheduler();
        this.map = new ConcurrentHashMap<Thread, T>();
        purgeLatency = INITIAL_PURGE_LATENCY;
        // schedule ourselves to clean up the map
        scheduler.schedule(this, purgeLatency, AgentTimeUnit.MILLISECONDS);
    }

    /**
     * Saves the Context for the Thread
     * This is to be used only for map cleanup purposes so that we do not relay on thread local
     * @param t
     * @param context
     */
    public void saveContextForThread(Thread t, T context)
    {
        // Replacing an existing context disposes the old one so it is cleaned up and not just
        // dropped.
        T previousContext = map.put(t, context);
        if (previousContext != null)
        {
            logger.info("Multiple contexts for " + t.getName());
        	dispose(t, previousContext);
        }
    }
    
    /**
     * Returns the Context associated with this thread
     * @param t
     * @return context
     */
    public T retrieveContextForThread(Thread t)
    {
    	// Null when no context is saved for the thread.
    	return map.get(t);
    }
    
    /**
     * Remove the Context associated with this thread and best effort, if-possible Cleanup Context Data
     * @param t - Thread
     */
    public void removeContextForThread(Thread t)
    {
    	// Disposal runs only on contexts still held by the map, so a context already purged is
    	// never cleaned twice through this call.
    	T context = map.remove(t);
        if (context != null)
        {
        	dispose(t, context);
        }
    }

    /**
     * Called by the scheduler so we can do our purge
     */
    @Override
    public void run()
    {
        // Guarded so map.size() is not computed when debug is off.
        if (logger.isDebugEnabled())
        {
            logger.debug("Purging dead entries, map size is " + map.size());
        }
        // purge dead entries
        int n = purgeDeadEntries();
        // re-schedule ourselves to clean up the next map
        purgeLatency = planNextPurge(n, purgeLatency);
        // Each run schedules only the next one, so an exception thrown before this line stops all
        // later purges.
        scheduler.schedule(this, purgeLatency, AgentTimeUnit.MILLISECONDS);
    }

    // calculate how frequently we should check for ended transactions
    private int planNextPurge(int nPurged, int previousLatency)
    {
        int latency;
        if (nPurged > 0) {
            // More purged entries shorten the wait. Example: 1000ms with 4 purged gives 250ms;
            // with 20 purged, 50ms is raised to the 100ms floor.
            latency = Math.max(MINIMUM_PURGE_LATENCY, previousLatency / nPurged);
        } else {
            // Idle runs lengthen the wait by 1.125. Example: 1000ms becomes 1125ms, then 1265ms,
            // capped at 15000ms.
            latency = Math.min(MAXIMUM_PURGE_LATENCY, (int)(previousLatency * PURGE_LATENCY_INCREMENT_FACTOR));
        }
        logger.debugParams("Purged {} threads, next purge in {}ms", new Object[]{nPurged, latency});
        return latency;
    }



    /**
     * Look for any entries in the context map that belong to threads that are no longer alive; if we
     * find them, then dispose of their contexts and remove them from the map
     */
    private int purgeDeadEntries() {

        int k = 0;

        final Iterator<Thread> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {

            Thread thread = iterator.next();
            // Only threads that have ended are purged; a live thread's context stays until it is
            // removed or replaced.
            if (!thread.isAlive()) {

                k++;
                // The value is read before the iterator removes the key; the ConcurrentHashMap
                // iterator tolerates concurrent puts while the sweep runs.
                T value = map.get(thread);
                dispose(thread, value);
                iterator.remove();
            }
        }
        return k;
    }
    
    /**
     * On-Demand Flush of Contexts 
     * This clear should be used with caution
     * Only in worse case scenarios to clean up data for our Agent startup procedure
     */
    public void clear()
    {
        // Disposes every context, including those of live threads that may still be using them.
        final Iterator<Thread> iterator = map.keySet().iterator();

        while (iterator.hasNext()) {

            Thread thread = iterator.next();
            // Taken out of the map in one step, so a context the thread saves meanwhile stays.
            T context = map.remove(thread);
            dispose(thread, context);
        }    	
    }

    private void dispose(Thread thread, AnteMortemCleanable context)
    {
        logger.debugParams("Cleaning up context for thread {}", new Object[]{thread.getName()});
        try
        {
            // Cleanup failures are logged and swallowed so one bad context does not stop a purge
            // or clear loop; only Exception is caught, not Error.
            context.anteMortemCleanup();
        }
        catch (Exception e)
        {
            logger.warn("Exception while cleaning up context for " + thread.getName());
        }
    }
}

package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.kernel.ServiceComponent;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Provides a map like container for per-thread data.
 * Lookups are done using the java.lang.Thread.getId() value as an index into an array.
 * If used for mapping the current thread to a value then {@link #get(Thread)} and {@link #set(Thread, Object)}  APIs can be used.
 * This container is registered with the thread array cleanup daemon, when one is available.
 */
public class ThreadArrayContainer<T>
{
    /**
     * Contains the data.
     */
    private final T[] container;
    
    @SuppressWarnings("unchecked")
	public ThreadArrayContainer(Class<T> type, int max)
    {
        // Array index is the thread id, so max must be greater than every thread id used; a larger
        // id throws ArrayIndexOutOfBoundsException.
        container = (T[])Array.newInstance(type, max);
        ServiceComponent serviceComponent = LifeCycleManager.getInjector();
        if (serviceComponent != null)
        {
            // Registered only when an injector exists; otherwise nothing outside this class
            // monitors the array.
            serviceComponent.getThreadArrayCleanupDaemon().monitor(container);
        }
    }

    /**
     * Returns the current value for the supplied thread.
     */
    public T get(Thread thread)
    {
        // The id is cast to int, so ids above Integer.MAX_VALUE wrap and may land on another slot
        // or a negative index.
        return container[(int)thread.getId()];
    }

    /**
     * Sets the value for the supplied thread, returning any old value.
     */
    public T set(Thread thread, T value)
    {
        int threadId = (int)thread.getId();
        T previousValue = container[threadId];
        // The array is plain, so writes carry no cross-thread visibility guarantee beyond the
        // JVM's normal rules.
        container[threadId] = value;
        return previousValue;
    }

    /**
     * Clears the values in the container.
     */
    public void clear()
    {
        Arrays.fill(container, null);
    }
}

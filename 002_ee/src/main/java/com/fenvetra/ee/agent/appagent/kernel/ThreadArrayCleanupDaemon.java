package com.fenvetra.ee.agent.appagent.kernel;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Clears, in the arrays indexed by thread id that it monitors, the slots of threads that have
 * ended, every SWEEP_INTERVAL milliseconds.
 */
public class ThreadArrayCleanupDaemon extends Thread {

    static final long SWEEP_INTERVAL = 10000L;

    private final List<WeakReference<Object[]>> arrays = new CopyOnWriteArrayList<WeakReference<Object[]>>();

    public ThreadArrayCleanupDaemon() {
        super("ThreadArrayCleanupDaemon");
        setDaemon(true);
    }

    public void monitor(Object[] array) {
        arrays.add(new WeakReference<Object[]>(array));
    }

    @Override
    public void run() {
        try {
            while (true) {
                Thread.sleep(SWEEP_INTERVAL);
                purgeDeadThreads();
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /** Clears the slots of threads that are no longer alive; forgets arrays that were collected. */
    public void purgeDeadThreads() {
        Set<Long> alive = new HashSet<Long>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            alive.add(thread.getId());
        }
        for (WeakReference<Object[]> reference : arrays) {
            Object[] array = reference.get();
            if (array == null) {
                arrays.remove(reference);
                continue;
            }
            for (int id = 0; id < array.length; id++) {
                if (array[id] != null && !alive.contains((long) id)) {
                    array[id] = null;
                }
            }
        }
    }
}
